package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.FrameLayout;

/**
 * Stand-in for the ad service's banner view. It reaches no network and shows no ad: it keeps the
 * unit id it is given and logs each step of its life under the tag "AdView".
 */
public class AdView extends FrameLayout {
    private static final String TAG = "AdView";
    private String adUnitId;

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    /**
     * The id can be replaced here any number of times, while the ad service's real view throws
     * IllegalStateException when the unit id is set a second time.
     */
    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /**
     * Takes the size and drops it: the stand-in draws nothing.
     */
    public void setAdSize(AdSize adSize) {
    }

    public void loadAd(AdRequest request) {
        Log.i(TAG, "loadAd " + adUnitId);
    }

    public void pause() {
        Log.i(TAG, "pause");
    }

    public void resume() {
        Log.i(TAG, "resume");
    }

    public void destroy() {
        Log.i(TAG, "destroy");
    }
}
