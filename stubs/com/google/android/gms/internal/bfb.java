package com.google.android.gms.internal;

/**
 * Stand-in for the ad service's internal marker annotation.
 */
public @interface bfb {
}
