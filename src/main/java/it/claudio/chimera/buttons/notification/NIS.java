/*
 * Runs each status bar button tap on the IntentService worker thread. It first closes the status
 * bar, then matches the intent action against the av_ string resources to go home, show the volume
 * panel, toggle mute, change orientation or open the settings in lock mode. An action that matches
 * none of these only closes the status bar.
 */
package it.claudio.chimera.buttons.notification;

import android.app.IntentService;
import android.content.Intent;

/**
 * NIS class
 * Execute the commands located in the status bar indicator
 */
public class NIS extends IntentService {

    public NIS() {
        super("NIS");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Close the status bar
        sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));

        String action = intent.getAction();
        if (this.getString(R.string.av_home).equals(action)) {
            NotificationHelper.goHome(this);
        } else if (this.getString(R.string.av_volume).equals(action)) {
            NotificationHelper.showVolumePanel(this);
        } else if (this.getString(R.string.av_mute).equals(action)) {
            NotificationHelper.toggleMute(this);
        } else if (this.getString(R.string.av_portrait).equals(action)
                || this.getString(R.string.av_landscape).equals(action)) {
            // Both orientation actions share this path; OrientationActivity tells them apart from
            // the action it is given.
            OrientationActivity.start(this, action);
        } else {
            if (this.getString(R.string.av_lock).equals(action)) {
                // Passes the application context; startLockSettings adds NEW_TASK so the activity
                // can start from it.
                SettingsActivity.startLockSettings(this.getApplicationContext());
            }
        }
    }

}
