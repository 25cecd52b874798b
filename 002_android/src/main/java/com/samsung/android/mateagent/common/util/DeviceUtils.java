/*
 * Checks whether the package named by SMARTTHINGS_PACKAGE is installed at a minimum version. If it
 * is, the class sends that package start or stop requests for always-on beacon scanning by
 * starting its controller service with string extras. Start is sent only while the screen is off;
 * stop is sent whenever the package is available. Each public method lazily creates a shared
 * Logger instance that is handed to DeviceInfo2.isScreenOn, while the log lines themselves go
 * through Logger's static methods.
 */
package com.samsung.android.mateagent.common.util;

import android.content.Context;
import android.content.Intent;

import com.samsung.android.matecommon.library.util.Logger;
import com.samsung.android.matecommon.library.util.PackageUtil;

/**
 *
 * Util class for SmartThings availability and beacon scanning
 *
 */

@SuppressWarnings("WeakerAccess")
public final class DeviceUtils {
    private static final String TAG = "SmartThingsUtil";
    private static final String SMARTTHINGS_PACKAGE = "com.samsung.android.oneconnect";
    private static final String SMARTTHINGS_BEACON_CONTROLLER_SERVICE =
            "com.samsung.android.oneconnect.easysetup.beaconmanager.BeaconManagerControlService";
    /**
     * Version floor compared against the package's long version code; anything lower counts as
     * unavailable.
     */
    private static final long MIN_SMARTTHINGS_VERSION_CODE = 172900000L;
    private static Logger mLogUtil;

    /**
     * Decides in order: not installed, then too old, otherwise available. Each branch logs its
     * outcome verbosely.
     */
    public static boolean isSmartThingsAvailable(final Context context) {
        if (mLogUtil == null) {
            mLogUtil = new Logger();
        }

        boolean isAvailable = true;
        if (!PackageUtil.isPackageInstalled(context, SMARTTHINGS_PACKAGE)) {
            Logger.verbose(TAG, "Smart Things is not installed");
            isAvailable = false;

        } else if (PackageUtil.getLongVersionCode(context, SMARTTHINGS_PACKAGE) < MIN_SMARTTHINGS_VERSION_CODE) {
            Logger.verbose(TAG, "Smart Things's version is lower than MIN version.");
            isAvailable = false;

        } else {
            Logger.verbose(TAG, "Smart Things is available.");
        }
        return isAvailable;
    }

    public static void startScanToSmartThings(final Context context) {
        if (mLogUtil == null) {
            mLogUtil = new Logger();
        }

        Logger.verbose(TAG, "startScanToSmartThings is called");
        // When the package is unavailable, no intent is sent and only a warning is logged.
        if (isSmartThingsAvailable(context)) {
            //SmartThings Always Scan
            if (DeviceInfo2.isScreenOn(context, mLogUtil)) {
                Logger.verbose(TAG, "Screen is On");
            } else {
                try {
                    Intent smartThingsIntent = new Intent();
                    smartThingsIntent.setClassName(SMARTTHINGS_PACKAGE,
                            SMARTTHINGS_BEACON_CONTROLLER_SERVICE);
                    // The service receives REASON "update_scanfilter" with FRIENDS_ALWAYS_SCAN
                    // "start"; the stop path sends the same REASON with "stop".
                    smartThingsIntent.putExtra("REASON", "update_scanfilter");
                    smartThingsIntent.putExtra("FRIENDS_ALWAYS_SCAN", "start");
                    // SecurityException and IllegalStateException from startService are caught and
                    // logged, so callers never see them.
                    context.startService(smartThingsIntent);
                } catch (SecurityException | IllegalStateException ex) {
                    Logger.warn(TAG, "startService(Scan start) is failed " + ex.getLocalizedMessage());
                }
            }
        } else {
            Logger.warn(TAG, "Smart Things is not available.");
        }
    }

    public static void stopScanToSmartThings(final Context context) {
        if (mLogUtil == null) {
            mLogUtil = new Logger();
        }

        Logger.verbose(TAG, "stopScanToSmartThings is called");
        // Unlike the start path, stop does not look at the screen state.
        if (isSmartThingsAvailable(context)) {
            try {
                //SmartThings stop scan
                Intent smartThingsIntent = new Intent();
                smartThingsIntent.setClassName(SMARTTHINGS_PACKAGE,
                        SMARTTHINGS_BEACON_CONTROLLER_SERVICE);
                smartThingsIntent.putExtra("REASON", "update_scanfilter");
                smartThingsIntent.putExtra("FRIENDS_ALWAYS_SCAN", "stop");
                context.startService(smartThingsIntent);
            } catch (SecurityException | IllegalStateException ex) {
                Logger.warn(TAG, "startService(Scan stop) is failed " + ex.getLocalizedMessage());
            }
        } else {
            Logger.warn(TAG, "Smart Things is not available.");
        }
    }
}
