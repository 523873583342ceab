package it.claudio.chimera.buttons.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * BCR class
 * Shows the notification when a broadcast is received
 */
public class BCR extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, Intent intent) {
        // Any broadcast, whatever its action, rebuilds the notification.
        NotificationHelper.showNotification(context);
    }
}
