package com.google.android.gms.internal;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;

/**
 * Stand-in for the ad service's internal holder of an ad view's listener, sizes and unit id.
 */
public final class arh {
    private AdListener listener;
    private AdSize[] sizes;
    private String adUnitId;

    public void a(AdListener listener) {
        this.listener = listener;
    }

    public void a(AdSize[] sizes) {
        this.sizes = sizes;
    }

    public void a(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public AdListener b() {
        return listener;
    }

    /**
     * The first size; throws NullPointerException while none is set.
     */
    public AdSize c() {
        return sizes[0];
    }

    public String e() {
        return adUnitId;
    }
}
