/*
 * Queries and drives screen and lock state through system services. It reports whether the display
 * is interactive, whether the device counts as locked, and whether the lock screen is disabled.
 * isDeviceLocked builds on isScreenOn to choose which keyguard query to use.
 */
package com.samsung.android.mateagent.common.util;

import android.app.KeyguardManager;
import android.content.Context;
import android.os.PowerManager;

import com.samsung.android.matecommon.library.util.Logger2;
import com.samsung.android.widget.SemLockPatternUtils;

public final class ScreenUtil {
    private static final String TAG = "ScreenUtil";

    /**
     * A null context or a missing PowerManager counts as screen off.
     */
    public static boolean isScreenOn(final Context aContext) {
        if (aContext == null) {
            return false;
        }

        final PowerManager powerManager = (PowerManager) aContext.getSystemService(Context.POWER_SERVICE);
        return powerManager != null && powerManager.isInteractive();
    }

    public static void turnOnScreen(final Context aContext) {
        Logger2.warn(TAG, "start turnOnScreen");
        PowerManager pm = (PowerManager) aContext.getSystemService(Context.POWER_SERVICE);

        // FULL_WAKE_LOCK is deprecated
        @SuppressWarnings("deprecation")
        PowerManager.WakeLock wakeLockForSs = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, TAG + "_SCREEN_ON");
        // Acquiring a lock flagged ACQUIRE_CAUSES_WAKEUP turns the screen on. The lock is released
        // on the next line, so the timeout only bounds how long it could be held.
        wakeLockForSs.acquire(10 * 60 * 1000L /*10 minutes*/);
        wakeLockForSs.release();
    }

    public static boolean isDeviceLocked(final Context aContext) {
        final KeyguardManager keyguardManager = (KeyguardManager) aContext.getSystemService(Context.KEYGUARD_SERVICE);
        if (keyguardManager == null) {
            Logger2.error(TAG, "KeyguardManager is null");
            return false;
        }
        boolean isLockMode;
        // With the screen on, isDeviceLocked decides the answer; with the screen off,
        // inKeyguardRestrictedInputMode decides it.
        if (isScreenOn(aContext)) {
            isLockMode = keyguardManager.isDeviceLocked();
        } else {
            isLockMode = keyguardManager.inKeyguardRestrictedInputMode();
        }

        Logger2.warn(TAG, "isLockMode = " + isLockMode);
        return isLockMode;
    }

    /**
     * Thin alias that delegates to isLockScreenDisabled2.
     */
    public static boolean isLockScreenDisabled(final Context context) { return isLockScreenDisabled2(context); }

    public static boolean isLockScreenDisabled2(final Context context) {
        return (new SemLockPatternUtils(context)).isLockScreenDisabled(0);
    }
}
