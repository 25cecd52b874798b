/*
 * Reconciles one accessory's stored feature bit mask with the current device state, saves it, and
 * returns a cleaned mask. The two applyAuthFlags overloads look up the missing inputs in the
 * database: first the feature state, then the service id. They then hand off to
 * applyAuthFlagsResolved, which clears bit 4 when the stored theme package does not match the
 * system theme and clears bit 0x2000 when the app is not installed. It saves the result and passes
 * it through sanitizeFlags. The other methods close the legacy lock screen and block the calling
 * thread for a fixed loading delay.
 */
package com.samsung.android.mateagent.contentLoading;

import android.content.Context;
import android.os.Build;

import com.google.common.base.Strings;
import com.samsung.android.mateagent.common.activation.ActivationPolicy;
import com.samsung.android.mateagent.common.uidata.UiDataAuthContents;
import com.samsung.android.mateagent.common.util.AppUtil;
import com.samsung.android.mateagent.lockscreen.LockScreenStarter;
import com.samsung.android.mateagent.lockscreen.LockScreenSupport;
import com.samsung.android.mateagent.lockscreen.usecase.DynamicLockStatusChecker;
import com.samsung.android.mateagent.model.flags.BitFlags;
import com.samsung.android.matecommon.library.util.ThemeUtil;
import com.samsung.android.matecommon.model.database.DatabaseManager;

public final class ContentApplier {
    public static long applyAuthFlags(Context context, DatabaseManager dbManager, UiDataAuthContents authContents,
            final String serial) {
        // The database value read here is both the input and the value that is overwritten later
        // under the same serial.
        return applyAuthFlags(context, dbManager, authContents, dbManager.getFeatureState(serial), serial);
    }

    public static long applyAuthFlags(Context context, DatabaseManager dbManager, UiDataAuthContents authContents,
            final long featureState, final String serial) {
        return applyAuthFlagsResolved(context, dbManager, authContents, featureState,
                dbManager.getServiceIdBySerial(serial), serial);
    }

    public static long applyAuthFlagsResolved(Context context, DatabaseManager dbManager,
            UiDataAuthContents authContents, final long incomingFeatureState, final int serviceId,
            final String serial) {
        // Bits are cleared only on this local copy. The database gets the mask before
        // sanitizeFlags, so option bits and a lock bit that sanitizeFlags drops stay in storage.
        long finalState = incomingFeatureState;

        if (BitFlags.hasAnyBits(finalState, 4L)) {
            final String dbThemePackage = dbManager.getThemePackageName(serviceId);
            final String systemThemePackage = ThemeUtil.getCurrentThemePackage(context);

            // Bit 4 survives only when both package names are non-empty and equal. For example, a
            // stored theme name with no current system theme clears it.
            if (Strings.isNullOrEmpty(systemThemePackage)
                    || Strings.isNullOrEmpty(dbThemePackage)
                    || !dbThemePackage.equals(systemThemePackage)) {
                finalState &= ~4L;
            }
        }

        if (BitFlags.hasAnyBits(finalState, 0x2000L)
                && !authContents.isAppInstalled()) {
            finalState &= ~0x2000L;
        }

        dbManager.setFeatureState(serial, finalState);

        // The returned mask can hold fewer bits than the saved one, so callers and the database
        // may differ.
        long result = sanitizeFlags(finalState);
        // Mark the accessory as deactivated when no feature remains active.
        if (!BitFlags.isNonZero(result)) {
            ActivationPolicy.setActivatedAccessory(serial, false);
        }

        return result;
    }

    public static long sanitizeFlags(final long input) {
        long result = BitFlags.clearOptionBits(input);
        // Drop the lock feature bit when plugin lock is supported but dynamic lock is off.
        if (BitFlags.hasAnyBits(result, 2L)
                && LockScreenSupport.isPluginLockSupported()) {
            // The checker is built only when bit 2 is still set and plugin lock is supported, so
            // every other case skips this lookup.
            boolean isDynamicLockOn = new DynamicLockStatusChecker().isDynamicLockOn();
            if (!isDynamicLockOn) {
                result &= ~2L;
            }
        }

        return result;
    }

    /**
     * Closes the legacy lock screen, so that it shows the applied content when it is started
     * again (clear before a forced start, reload when only the wallpaper changes).
     */
    public static void clear() {
        LockScreenStarter.finish();
    }

    /**
     * Reload does exactly what clear does: it finishes the lock screen and starts nothing itself.
     */
    public static void reload() {
        clear();
    }

    /**
     * Waits 9000 ms when a lock screen or cover display is showing on API level 30 (R), otherwise
     * 6000 ms. Because it sleeps for seconds, calling it on the main thread would freeze the UI.
     */
    public static void pauseForLoading() {
        if ((AppUtil.isLockscreenDisplay() || AppUtil.isCoverDisplay())
                && (Build.VERSION.SDK_INT == Build.VERSION_CODES.R)) {
            sleepMillis(9000L);
        } else {
            sleepMillis(6000L);
        }
    }

    private static void sleepMillis(final long millis) {
        try {
            // An interrupt ends the wait early and is only printed, so the method returns normally
            // either way.
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
}
