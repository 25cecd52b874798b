/*
 * Maps animation progress through three chained quadratic Bézier segments, each row holding the
 * start, control and end values for one third of the input.
 */
package com.samsung.android.mateagent.setting.registered;

import android.view.animation.BaseInterpolator;

/**
 * Sine in-out interpolation curve approximated by three quadratic segments.
 */
public final class SineInOut70 extends BaseInterpolator {

    private final float[][] keyframes = new float[][] {

            {0.f, .01f, .45f},
            {.45f, .8f, .908f},
            {.908f, .9999f, 1.f},
    };

    @Override
    public final float getInterpolation(float x) {

        x /= 1.f;

        // x = 1 gives 3, so it is clamped to the last segment.
        int segment = (int) Math.floor(keyframes.length * x);
        if (segment >= keyframes.length) {
            segment = keyframes.length - 1;
        }

        // E.g. x = 0.5: segment 1, local 0.5.
        x = (x - (segment * (1.f / keyframes.length))) * keyframes.length;

        float[] k = keyframes[segment];

        float y = k[0] +
                x * ((1 - x) * 2 * (k[1] - k[0]) + (k[2] - k[0]) * x);

        y *= 1.f;

        y += 0.f;

        return y;
    }
}
