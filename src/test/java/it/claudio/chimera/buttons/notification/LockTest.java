/*
 * Checks both ways of locking the screen: the notification's lock button, which makes NIS open
 * SettingsActivity, and the LockActivity shortcut. With the device admin already active, either
 * one locks at once and finishes. Without it, either one first asks for the admin, locks only when
 * the answer is RESULT_OK, and finishes either way.
 */
package it.claudio.chimera.buttons.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.KeyguardManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/**
 * The lock button of the notification and the lock-screen shortcut.
 */
@RunWith(RobolectricTestRunner.class)
public class LockTest {
    /**
     * The admin component that both the request and the tests' activation must name; the checks
     * compare against it.
     */
    private final ComponentName admin = new ComponentName(Host.app(), MyAdminReceiver.class);
    private final DevicePolicyManager dpm = Host.app().getSystemService(DevicePolicyManager.class);
    private final KeyguardManager keyguard = Host.app().getSystemService(KeyguardManager.class);

    /** The settings screen as the notification's lock button opens it. */
    private static Intent lockButton() {
        // Marks the agreement accepted, as SettingsActivityTest.start does, before the lock button
        // opens the settings screen.
        Host.put("ea", true);
        Host.press(R.string.av_lock);
        // NIS answers the lock action by starting an activity, captured here so each test can
        // build it from that same intent.
        final Intent intent = shadowOf(Host.app()).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Checks that the activity asked for the device admin, then answers with the result. */
    private void answerAdminRequest(Activity activity, int result) {
        final ShadowActivity.IntentForResult request =
                shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, request.intent.getAction());
        assertEquals(admin, request.intent.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN));
        // Nothing may be locked before the admin is granted.
        assertFalse(keyguard.isKeyguardLocked());
        if (result == Activity.RESULT_OK) {
            // Activation comes before the result, as a grant would; a cancel leaves the admin
            // inactive.
            shadowOf(dpm).setActiveAdmin(admin);
        }
        shadowOf(activity).receiveResult(request.intent, result, null);
    }

    @Test
    public void lockButtonLocksAtOnceWithTheDeviceAdmin() {
        shadowOf(dpm).setActiveAdmin(admin);

        final SettingsActivity activity =
                Robolectric.buildActivity(SettingsActivity.class, lockButton()).setup().get();

        assertTrue(keyguard.isKeyguardLocked());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void lockButtonAsksForTheDeviceAdminAndLocksOnceGranted() {
        final SettingsActivity declined =
                Robolectric.buildActivity(SettingsActivity.class, lockButton()).setup().get();
        // A decline must leave the screen unlocked and still finish the activity; since no admin
        // was activated, the next press asks again.
        answerAdminRequest(declined, Activity.RESULT_CANCELED);
        assertFalse(keyguard.isKeyguardLocked());
        assertTrue(declined.isFinishing());

        final SettingsActivity granted =
                Robolectric.buildActivity(SettingsActivity.class, lockButton()).setup().get();
        answerAdminRequest(granted, Activity.RESULT_OK);
        assertTrue(keyguard.isKeyguardLocked());
        assertTrue(granted.isFinishing());
    }

    @Test
    public void lockShortcutLocksWithTheAdminOrAsksForItAndLocksOnOk() {
        // LockActivity needs no intent: it asks for the admin on setup alone.
        final LockActivity declined = Robolectric.buildActivity(LockActivity.class).setup().get();
        answerAdminRequest(declined, Activity.RESULT_CANCELED);
        assertFalse(keyguard.isKeyguardLocked());
        assertTrue(declined.isFinishing());

        final LockActivity granted = Robolectric.buildActivity(LockActivity.class).setup().get();
        answerAdminRequest(granted, Activity.RESULT_OK);
        assertTrue(keyguard.isKeyguardLocked());
        assertTrue(granted.isFinishing());
    }

    @Test
    public void lockShortcutLocksAtOnceWithTheDeviceAdmin() {
        shadowOf(dpm).setActiveAdmin(admin);

        // Setup alone must lock; no request is answered.
        Robolectric.buildActivity(LockActivity.class).setup();

        assertTrue(keyguard.isKeyguardLocked());
    }
}
