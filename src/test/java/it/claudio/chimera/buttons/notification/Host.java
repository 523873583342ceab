/*
 * Gives the tests one route to the app's preferences, the notification posted under id 1 and the
 * services a tap starts. A test stores settings with put and calls boot so the boot receiver
 * rebuilds the notification from them. It then inflates the notification with panel and taps
 * buttons; press chains these steps for button 1 and runs the NIS intent the tap yields.
 */
package it.claudio.chimera.buttons.notification;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * What the tests need of the phone around the app: its notification panel and the service
 * starts that a tap on it makes.
 */
final class Host {
    static final int[] FG = {R.id.fg1, R.id.fg2, R.id.fg3, R.id.fg4, R.id.fg5};
    static final int[] BG = {R.id.bg1, R.id.bg2, R.id.bg3, R.id.bg4, R.id.bg5};

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static void put(String key, Object value) {
        final android.content.SharedPreferences.Editor editor =
                PreferenceManager.getDefaultSharedPreferences(app()).edit();
        // Values other than Integer or Boolean are cast to String, so any other type throws
        // ClassCastException.
        if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else {
            editor.putString(key, (String) value);
        }
        // commit writes at once, so a boot or launch right after reads the new value.
        editor.commit();
    }

    static NotificationManager notificationManager() {
        return app().getSystemService(NotificationManager.class);
    }

    /** The notification on the status bar, or null. */
    static Notification notification() {
        return shadowOf(notificationManager()).getNotification(1);
    }

    /** The notification's panel as the status bar shows it. */
    static View panel() {
        // Throws NullPointerException when nothing is posted; each call inflates a fresh view
        // tree.
        return notification().contentView.apply(app(), new FrameLayout(app()));
    }

    /** Taps a view of the panel and returns the service start it makes. */
    static Intent tap(View panel, int id) {
        panel.findViewById(id).performClick();
        // Each started service is handed out once; null means the click started none.
        return shadowOf(app()).getNextStartedService();
    }

    /** The colour at the centre of an image in the view tree, such as the panel. */
    static int color(View root, int id) {
        final ImageView image = root.findViewById(id);
        // Needs a BitmapDrawable at least 25 pixels on each side.
        return ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(24, 24);
    }

    /** Starts NIS with the intent as Android does, and waits until it has handled it. */
    static void runService(Intent intent) {
        Robolectric.buildService(NIS.class, intent).create().startCommand(0, 1);
        // Every looper is idled, not only the main one, so work NIS posts anywhere is done before
        // the test checks.
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            shadowOf(looper).idle();
        }
    }

    /** Posts the notification as a boot does. */
    static Notification boot() {
        app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        return notification();
    }

    /** Sets button 1 to the action, taps it and lets NIS run it. */
    static void press(int action) {
        put("a1", app().getString(action));
        // Stored before boot so the rebuilt notification carries the new action.
        boot();
        runService(tap(panel(), R.id.fg1));
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
