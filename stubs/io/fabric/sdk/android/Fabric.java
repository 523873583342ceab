package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

/**
 * Stand-in for the crash-reporting framework's entry point, which starts a kit.
 */
public final class Fabric {
    private static Crashlytics kit;

    /**
     * This takes one kit and returns nothing, while the real Fabric.with takes any number of kits
     * and returns the Fabric instance.
     */
    public static synchronized void with(Context context, Crashlytics crashlytics) {
        if (kit == null) {
            kit = crashlytics;
            Log.i("Crashlytics", "started for " + context.getPackageName());
        }
    }
}
