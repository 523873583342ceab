package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.FrameLayout;

import com.google.android.gms.internal.arh;

/**
 * Stand-in for the ad service's banner view. It reaches no network and shows no ad: it keeps the
 * unit id and size it is given and logs each step of its life under the tag "AdView".
 */
public class AdView extends FrameLayout {
    private static final String TAG = "AdView";
    private final arh settings = new arh();

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public String getAdUnitId() {
        return settings.e();
    }

    public void setAdUnitId(String adUnitId) {
        settings.a(adUnitId);
    }

    public void setAdSize(AdSize adSize) {
        settings.a(new AdSize[]{adSize});
    }

    public void loadAd(AdRequest request) {
        Log.i(TAG, "loadAd " + settings.e());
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
