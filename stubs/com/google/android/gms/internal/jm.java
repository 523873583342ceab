package com.google.android.gms.internal;

import android.util.Log;

/**
 * Stand-in for the ad service's internal logger.
 */
public final class jm {
    public static void b(String message, Throwable throwable) {
        Log.e("Ads", message, throwable);
    }
}
