/*
 * Compares a public static int constant on Configuration with an int instance field of the given
 * Configuration, both found by reflection, and reports true when they match; a missing field or an
 * access failure logs a warning and gives false.
 */
package com.samsung.android.appinstall;

import android.content.res.Configuration;
import android.util.Log;

import java.lang.reflect.Field;

public final class DexModeHelper {
    public static boolean isDexModeEnabled(Configuration configuration) {
        Log.i("DexModeManager", "getDexMode");
        try {
            Class cls = configuration.getClass();
            Field enabledField = cls.getField("SEM_DESKTOP_MODE_ENABLED");
            // For a static field getInt ignores its argument, so passing the class works.
            int enabled = enabledField.getInt(cls);
            Field curModeField = cls.getField("semDesktopModeEnabled");
            int curMode = curModeField.getInt(configuration);
            return enabled == curMode;
        } catch (NoSuchFieldException | IllegalAccessException | IllegalArgumentException e) {
            Log.w("DexModeManager", e.getLocalizedMessage());
            return false;
        }
    }
}
