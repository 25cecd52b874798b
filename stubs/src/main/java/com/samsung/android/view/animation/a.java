/*
 * Stand-in for com.samsung.android.view.animation.a, a minified Samsung interpolator which no
 * registry serves. The agent uses it as its "emphasized" curve next to b (SineInOut80); taken here
 * as the strongest sine in-out curve, SineInOut90: the cubic Bezier (0.33, 0) (0.1, 1).
 */
package com.samsung.android.view.animation;

import android.view.animation.PathInterpolator;

public class a extends PathInterpolator {
    public a() {
        super(0.33f, 0.0f, 0.1f, 1.0f);
    }
}
