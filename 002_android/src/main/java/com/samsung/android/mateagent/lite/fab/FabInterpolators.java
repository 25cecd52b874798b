/*
 * Shared easing curves for the floating button animations; each PathInterpolatorCompat entry is a
 * cubic Bézier from (0,0) to (1,1) with control points (x1, y1, x2, y2).
 */
package com.samsung.android.mateagent.lite.fab;

import android.view.animation.Interpolator;

import androidx.core.view.animation.PathInterpolatorCompat;

public final class FabInterpolators {
    public static final Interpolator emphasizedInterpolator = new com.samsung.android.view.animation.a();

    public static final Interpolator emphasizedAccelerate = PathInterpolatorCompat.create(0.8f, 0.0f, 0.83f, 0.83f);

    public static final Interpolator standardInterpolator = PathInterpolatorCompat.create(0.33f, 0.0f, 0.67f, 1.0f);

    public static final Interpolator easeInOutSoft = PathInterpolatorCompat.create(0.33f, 0.0f, 0.4f, 1.0f);

    public static final Interpolator easeInOut30 = PathInterpolatorCompat.create(0.33f, 0.0f, 0.3f, 1.0f);

    public static final Interpolator easeInOut20 = PathInterpolatorCompat.create(0.33f, 0.0f, 0.2f, 1.0f);

    /**
     * Used by MainFabController for the button's scale and fade animations and for opening and
     * closing the remove box.
     */
    public static final Interpolator easeOutSharp = PathInterpolatorCompat.create(0.33f, 0.0f, 0.1f, 1.0f);

    /**
     * Its first control point sits on the origin, so it starts at full speed and decelerates into
     * the end.
     */
    public static final Interpolator decelerateInterpolator = PathInterpolatorCompat.create(0.0f, 0.0f, 0.2f, 1.0f);

    public static final Interpolator smoothInterpolator = PathInterpolatorCompat.create(0.17f, 0.17f, 0.2f, 1.0f);
}
