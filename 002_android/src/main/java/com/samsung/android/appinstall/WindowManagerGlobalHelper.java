package com.samsung.android.appinstall;

import android.util.Log;

import java.lang.reflect.Method;

/**
 * The hidden WindowManagerGlobal: whether the device booted in safe mode.
 */
public final class WindowManagerGlobalHelper {
    /**
     * Asks the window manager service; false when it cannot be asked.
     */
    public static boolean isSafeMode() {
        try {
            Object windowManager = Class.forName("android.view.WindowManagerGlobal")
                    .getMethod("getWindowManagerService").invoke(null);
            if (windowManager != null) {
                Method isSafeModeEnabled = windowManager.getClass().getMethod("isSafeModeEnabled");
                return (Boolean) isSafeModeEnabled.invoke(windowManager);
            }
        } catch (Throwable th) {
            Log.w("WindowManagerGlobal", "isSafeModeEnabled failed: " + th);
        }
        return false;
    }
}
