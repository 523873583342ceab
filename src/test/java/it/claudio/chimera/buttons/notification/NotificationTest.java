/*
 * Exercises the notification end to end: the boot receiver posts it from stored settings, and the
 * test checks its flags and per-action icons. It also checks what NIS does for each action, from
 * starting home or an orientation activity to adjusting audio. Native graphics mode gives the
 * bitmaps real pixels, so colours and icons can be compared. The Audio shadow replaces the audio
 * service in every test so that volume calls can be inspected.
 */
package it.claudio.chimera.buttons.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAudioManager;

import java.time.Duration;

/**
 * The notification, its buttons and what NIS does for each, and the boot receiver.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = NotificationTest.Audio.class)
public class NotificationTest {
    /** The audio service as a phone has it: it also knows the toggle of mute, and keeps the last call. */
    @Implements(AudioManager.class)
    public static class Audio extends ShadowAudioManager {
        /**
         * stream stays -1 until adjustStreamVolume is first called, so a test can tell no call
         * from a call on stream 0.
         */
        int stream = -1;
        int direction;
        int flags;

        @Implementation
        @Override
        protected void adjustStreamVolume(int streamType, int direction, int flags) {
            this.stream = streamType;
            this.direction = direction;
            this.flags = flags;
            // A toggle flips the stored mute state of that stream, so muted becomes unmuted and
            // back; every other direction is left to the base shadow.
            if (direction == AudioManager.ADJUST_TOGGLE_MUTE) {
                setIsStreamMute(streamType, !isStreamMute(streamType));
            } else {
                super.adjustStreamVolume(streamType, direction, flags);
            }
        }
    }

    @Test
    public void bootPostsTheNotificationFromTheStoredSettings() {
        // Robolectric starts each test with no notification, so this proves the boot posted the
        // one checked below.
        assertNull(Host.notification());
        Host.put("a1", Host.app().getString(R.string.av_mute));
        // c1 is button 1's icon colour and b1 its background colour, as the asserts on fg1 and bg1
        // show.
        Host.put("c1", 0xFFFF0000);
        Host.put("b1", 0xFF0000FF);

        Host.boot();

        final View panel = Host.panel();
        assertEquals(Host.app().getString(R.string.av_mute), Host.tap(panel, R.id.fg1).getAction());
        assertEquals(0xFFFF0000, Host.color(panel, R.id.fg1));
        assertEquals(0xFF0000FF, Host.color(panel, R.id.bg1));
    }

    @Test
    public void notificationIsOngoingMinimalPublicAndItsButtonsStartNis() {
        final Notification notification = Host.boot();

        assertEquals(Host.app().getString(R.string.volume), notification.tickerText);
        // Compared with equals, so any extra or missing flag fails.
        assertEquals(Notification.FLAG_ONGOING_EVENT | Notification.FLAG_ONLY_ALERT_ONCE
                | Notification.FLAG_NO_CLEAR, notification.flags);
        assertEquals(Notification.PRIORITY_MIN, notification.priority);
        assertEquals(Notification.VISIBILITY_PUBLIC, notification.visibility);
        final View panel = Host.panel();
        // Default actions of buttons 1 to 5, looked up by resource name so the asserts follow the
        // strings' values.
        final String[] defaults = {"av_home", "av_landscape", "av_portrait", "av_lock", "av_volume"};
        for (int i = 0; i < Host.FG.length; i++) {
            final String action = Host.app().getString(Host.app().getResources().getIdentifier(
                    defaults[i], "string", Host.app().getPackageName()));
            // Both the icon and its background must start NIS with the same action, so a tap
            // anywhere on a button counts.
            for (int id : new int[]{Host.FG[i], Host.BG[i]}) {
                final Intent intent = Host.tap(panel, id);
                assertEquals(NIS.class.getName(), intent.getComponent().getClassName());
                assertEquals(action, intent.getAction());
            }
        }

        // A tap elsewhere only closes the status bar.
        Host.runService(shadowOf(notification.contentIntent).getSavedIntent());
        // Index 1, because index 0 is the boot broadcast that Host.boot sent.
        assertEquals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS,
                shadowOf(Host.app()).getBroadcastIntents().get(1).getAction());
        assertNull(shadowOf(Host.app()).getNextStartedActivity());
    }

    @Test
    public void eachActionShowsItsOwnIcon() {
        final int[] values = {R.string.av_home, R.string.av_landscape, R.string.av_portrait,
                R.string.av_lock, R.string.av_volume, R.string.av_mute};
        final int[] icons = {R.drawable.ic_home, R.drawable.ic_landscape, R.drawable.ic_portrait,
                R.drawable.ic_screen_lock, R.drawable.ic_volume, R.drawable.ic_mute};
        // With the icon colour fixed at white, each shown bitmap must match its resource decoded
        // as is.
        Host.put("c1", 0xFFFFFFFF);
        for (int i = 0; i < values.length; i++) {
            Host.put("a1", Host.app().getString(values[i]));
            // Rebooting reposts the notification so button 1 takes the action just stored.
            Host.boot();
            final ImageView fg = Host.panel().findViewById(R.id.fg1);
            final Bitmap shown = ((BitmapDrawable) fg.getDrawable()).getBitmap();
            assertTrue(shown.sameAs(BitmapFactory.decodeResource(Host.app().getResources(), icons[i])));
        }
    }

    @Test
    public void homeStartsTheHomeScreen() {
        Host.press(R.string.av_home);

        final Intent home = shadowOf(Host.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, home.getAction());
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
    }

    @Test
    public void volumeShowsThePanelOfTheStreamThatTheAudioModePicks() {
        final AudioManager am = Host.app().getSystemService(AudioManager.class);
        final Audio audio = Shadow.extract(am);
        final int[][] modeToStream = {
                {AudioManager.MODE_NORMAL, AudioManager.STREAM_MUSIC},
                {AudioManager.MODE_IN_CALL, AudioManager.STREAM_VOICE_CALL},
                {AudioManager.MODE_RINGTONE, AudioManager.STREAM_RING},
                {AudioManager.MODE_IN_COMMUNICATION, AudioManager.STREAM_MUSIC}};
        for (int[] pair : modeToStream) {
            am.setMode(pair[0]);
            // Read before the press, so the assert below proves the press showed the panel without
            // moving the level.
            final int level = am.getStreamVolume(pair[1]);
            Host.press(R.string.av_volume);

            // The mode picks the stream: normal and in-communication use music, in-call uses voice
            // call, ringtone uses ring.
            assertEquals(pair[1], audio.stream);
            assertEquals(AudioManager.ADJUST_SAME, audio.direction);
            assertEquals(AudioManager.FLAG_SHOW_UI, audio.flags);
            assertEquals(level, am.getStreamVolume(pair[1]));
        }
    }

    @Test
    public void muteTogglesTheStream() {
        final AudioManager am = Host.app().getSystemService(AudioManager.class);
        // Each press goes through the Audio shadow's toggle, so two presses restore the starting
        // state.
        Host.press(R.string.av_mute);
        assertTrue(am.isStreamMute(AudioManager.STREAM_MUSIC));
        Host.press(R.string.av_mute);
        assertFalse(am.isStreamMute(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void orientationButtonsSetTheOrientationShowTheIconAndFinish() {
        final int[][] cases = {
                {R.string.av_portrait, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT},
                {R.string.av_landscape, ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE}};
        for (int[] c : cases) {
            Host.press(c[0]);
            final Intent started = shadowOf(Host.app()).getNextStartedActivity();
            final OrientationActivity activity =
                    Robolectric.buildActivity(OrientationActivity.class, started).setup().get();

            assertEquals(c[1], activity.getRequestedOrientation());
            // The centre of the shown image must be opaque black.
            assertEquals(0xFF000000, Host.color(activity.getWindow().getDecorView(), R.id.idIV));
            assertFalse(activity.isFinishing());
            // The activity is not finished at once, but is finished after 500 ms of main looper
            // time have passed.
            shadowOf(activity.getMainLooper()).idleFor(Duration.ofMillis(500));
            assertTrue(activity.isFinishing());
        }
    }
}
