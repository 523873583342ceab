package com.crashlytics.android;

import android.util.Log;

/**
 * Stand-in for the crash-reporting kit: a logged exception goes to android.util.Log under the tag
 * "Crashlytics" instead of a server.
 */
public class Crashlytics {
    public static void logException(Throwable throwable) {
        Log.e("Crashlytics", "logException", throwable);
    }
}
