package com.samsung.android.mateagent.viewer.presentation.widgets.animation;

import android.animation.TimeInterpolator;
import android.view.animation.Interpolator;

import androidx.core.view.animation.PathInterpolatorCompat;

/**
 * The common "ease" curve: a cubic Bézier from (0,0) to (1,1) with control points (0.25, 0.1)
 * and (0.25, 1.0), so motion starts gently, speeds up and settles slowly.
 */
public final class EaseInterpolator implements TimeInterpolator {
    private final Interpolator curve = PathInterpolatorCompat.create(0.25f, 0.1f, 0.25f, 1.0f);

    @Override
    public float getInterpolation(float input) {
        return curve.getInterpolation(input);
    }
}
