/*
 * Stand-in for com.samsung.android.view.animation.b, Samsung's minified SineInOut80 interpolator,
 * which no registry serves: the sine in-out curve of strength 80, as the cubic Bezier
 * (0.33, 0) (0.2, 1).
 */
package com.samsung.android.view.animation;

import android.view.animation.PathInterpolator;

public class b extends PathInterpolator {
    public b() {
        super(0.33f, 0.0f, 0.2f, 1.0f);
    }
}
