package com.samsung.android.appinstall;

/**
 * The safe-mode query, as an object the settings screen is given.
 */
public class SafeModeHelper {
    public SafeModeHelper() {
    }

    public static boolean isSafeMode() {
        return WindowManagerGlobalHelper.isSafeMode();
    }
}
