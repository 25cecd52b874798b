package com.samsung.android.mateagent.common.util;

import android.content.Context;
import android.os.BatteryManager;

/**
 * State of the device's system features that the agent's behaviour depends on.
 */
public final class SystemFeatureUtil {
    private SystemFeatureUtil() {
    }

    /**
     * Whether the battery is charging now, as the platform's battery service reports it. The lock
     * screen shows its charging wallpapers only then.
     */
    public static boolean isBatteryCharging(Context context) {
        BatteryManager batteryManager = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
        return batteryManager != null && batteryManager.isCharging();
    }
}
