/*
 * Holds one drag's VelocityTracker plus the fling threshold (in dp per second) and the velocity
 * scale that MainFabController reads on release.
 */
package com.samsung.android.mateagent.lite.fab;

import android.content.Context;
import android.view.VelocityTracker;

public final class FlingTracker {
    float flingFactor;
    float minFlingVelocity;
    VelocityTracker velocityTracker;
    Context mContext;

    public FlingTracker(Context context) {
        super();
        minFlingVelocity = 300;
        flingFactor = 0.15f;
        velocityTracker = null;
        mContext = null;
        mContext = context;
    }
}
