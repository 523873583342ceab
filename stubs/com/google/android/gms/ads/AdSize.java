package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for the ad service's banner size, given in dp.
 */
public final class AdSize {
    /**
     * The 320x50 dp banner.
     */
    public static final AdSize BANNER = new AdSize(320, 50);

    private final int width;
    private final int height;

    /**
     * Private here, while the ad service's real AdSize has a public constructor for custom sizes.
     */
    private AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidthInPixels(Context context) {
        return Math.round(width * context.getResources().getDisplayMetrics().density);
    }

    public int getHeightInPixels(Context context) {
        return Math.round(height * context.getResources().getDisplayMetrics().density);
    }
}
