/*
 * Lays out at most one ad child view, centred, inside a ViewGroup, and reads and writes the ad
 * listener, size and unit id through the arh object held in field a. onMeasure takes its size from
 * the first child when that child exists and is not GONE, and otherwise from getAdSize. onLayout
 * then centres that same child in the space this view received.
 */
package com.google.android.gms.ads.c;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.internal.arh;
import com.google.android.gms.internal.bfb;
import com.google.android.gms.internal.jm;

@bfb
public final class b extends ViewGroup {
    private arh a;

    public final com.google.android.gms.ads.AdListener getAdListener() {
        return this.a.b();
    }

    public final AdSize getAdSize() {
        return this.a.c();
    }

    public final String getAdUnitId() {
        return this.a.e();
    }

    @Override
    protected final void onLayout(boolean changed, int left, int top, int right, int bottom) {
        View childAt = getChildAt(0);
        if (childAt != null && childAt.getVisibility() != GONE) {
            int measuredWidth = childAt.getMeasuredWidth();
            int measuredHeight = childAt.getMeasuredHeight();
            // Center the child inside this view
            left = ((right - left) - measuredWidth) / 2;
            // Offsets are relative to this view, because a child is laid out in its parent's
            // coordinates. For example, a view 400 wide with a 320-wide child gives left 40, and a
            // child larger than the view gets a negative offset.
            top = ((bottom - top) - measuredHeight) / 2;
            childAt.layout(left, top, measuredWidth + left, measuredHeight + top);
        }
    }

    @Override
    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        AdSize adSize;
        View childAt = getChildAt(0);
        int measuredHeight;
        int measuredWidth;
        if (childAt == null || childAt.getVisibility() == GONE) {
            adSize = null;
            // If reading the size throws a NullPointerException, the view wants 0 by 0 before the
            // minimum and the spec are applied.
            try {
                adSize = getAdSize();
            } catch (NullPointerException e) {
                jm.b("Unable to retrieve ad size.", e);
            }
            if (adSize != null) {
                Context context = getContext();
                measuredWidth = adSize.getWidthInPixels(context);
                measuredHeight = adSize.getHeightInPixels(context);
            } else {
                measuredWidth = 0;
                measuredHeight = 0;
            }
        } else {
            measureChild(childAt, widthMeasureSpec, heightMeasureSpec);
            measuredWidth = childAt.getMeasuredWidth();
            measuredHeight = childAt.getMeasuredHeight();
        }
        // Clamp to the suggested minimum, then let resolveSize fit the spec: a 640 px want becomes
        // 500 under AT_MOST 500, EXACTLY always yields the spec size, and UNSPECIFIED keeps 640.
        measuredWidth = Math.max(measuredWidth, getSuggestedMinimumWidth());
        measuredHeight = Math.max(measuredHeight, getSuggestedMinimumHeight());
        setMeasuredDimension(resolveSize(measuredWidth, widthMeasureSpec), resolveSize(measuredHeight, heightMeasureSpec));
    }

    public final void setAdListener(com.google.android.gms.ads.AdListener listener) {
        this.a.a(listener);
    }

    public final void setAdSize(AdSize adSize) {
        this.a.a(new AdSize[]{adSize});
    }

    public final void setAdUnitId(String adUnitId) {
        this.a.a(adUnitId);
    }

    protected b() {
        super(null);
    }
}
