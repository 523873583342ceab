package com.google.android.gms.ads;

/**
 * Stand-in for the ad service's listener type: the app only passes it around, so it has no
 * callbacks.
 */
public abstract class AdListener {
}
