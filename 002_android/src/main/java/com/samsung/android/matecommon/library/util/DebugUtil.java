package com.samsung.android.matecommon.library.util;

import android.os.SystemClock;

import com.samsung.android.appinstall.BuildTypeHelper;

/**
 * Checks for debug builds, and the startup trace a screen writes on such builds.
 */
public final class DebugUtil {
    public static boolean isDebuggable() {
        return BuildTypeHelper.isProductDev();
    }

    /**
     * On a debug build, logs how long the device has been up when a screen starts.
     */
    public static void logStartup() {
        if (isDebuggable()) {
            Logger2.logVerbose("DebugUtil", "startup at uptime %d ms", SystemClock.uptimeMillis());
        }
    }
}
