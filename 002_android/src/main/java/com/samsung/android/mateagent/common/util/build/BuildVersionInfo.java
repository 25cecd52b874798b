package com.samsung.android.mateagent.common.util.build;

import android.os.Build;

/**
 * provides the SDK version of the device.
 */
public final class BuildVersionInfo {

    /**
     * Returns the platform SDK level of the running device unchanged.
     */
    public static int getSdkInt() {
        return Build.VERSION.SDK_INT;
    }
}
