/*
 * Stand-in for Samsung's platform class com.samsung.android.feature.SemFloatingFeature (the
 * device's floating feature table), which no registry serves. It hands every read on to
 * android.os.SystemProperties under the feature's name, so a run or a test sets the values there.
 */
package com.samsung.android.feature;

import android.os.SystemProperties;

public class SemFloatingFeature {
    private static SemFloatingFeature sInstance;

    private SemFloatingFeature() {
    }

    public static synchronized SemFloatingFeature getInstance() {
        if (sInstance == null) {
            sInstance = new SemFloatingFeature();
        }
        return sInstance;
    }

    /** The feature's value, or "" when the device does not define it. */
    public String getString(String tag) {
        return SystemProperties.get(tag, "");
    }
}
