package com.samsung.android.matecommon.library.util;

import android.os.SystemProperties;

/**
 * The device states that keep the agent's screens away.
 */
public final class DeviceStateUtil {
    /**
     * The lock screen may start unless the device runs in emergency (ultra power saving) mode.
     */
    public static boolean isLockScreenAllowed() {
        return "NONE".equals(SystemProperties.get("dev.ssrm.emergencymode", "NONE"));
    }
}
