/*
 * Reads the active theme package name from the system settings table, returning null when unset.
 */
package com.samsung.android.matecommon.library.util;

import android.content.Context;
import android.provider.Settings;

public final class ThemeUtil {

    public static String getCurrentThemePackage(Context context) {
        return Settings.System.getString(context.getContentResolver(), "current_sec_active_themepackage");
    }
}
