package com.samsung.android.mateagentsvc.condition;

import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;

public final class EmergencyMode {
    public static boolean isEmergencyMode(Context context) {
        boolean emergencyMode = false;
        ContentResolver resolver = context.getContentResolver();
        try {
            int mode = Settings.System.getInt(resolver, "emergency_mode");
            emergencyMode = (mode == 1);
        } catch (Settings.SettingNotFoundException ignored) {
        }
        return emergencyMode;
    }
}
