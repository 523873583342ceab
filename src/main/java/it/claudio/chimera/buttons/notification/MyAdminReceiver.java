package it.claudio.chimera.buttons.notification;

import android.app.admin.DeviceAdminReceiver;

/**
 * MyAdminReceiver class
 * Device admin receiver used to lock the screen
 */
public class MyAdminReceiver extends DeviceAdminReceiver {
}
