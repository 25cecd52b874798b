/*
 * Answers two questions about the environment from system properties and the shared DeviceInfo:
 * whether staging servers may be used, and whether the device reports China as its country.
 */
package com.samsung.android.knox.sdk.kesw.utilities;

import android.os.Build;
import android.os.SemSystemProperties;

import com.samsung.android.knox.sdk.kesw.enrollment.DeviceInfoProvider;
import com.samsung.android.knox.sdk.kesw.models.mdm.DeviceInfo;

public final class Utils {

    /*
    * Returns true unless the device is a "user" ship build;
    * on such a device returns whether the staging server is selected.
    * */
    public static boolean isStagingAllowed() {
        // check "user" run type if not allow only staging server
        final boolean isSHIP = SemSystemProperties.getBoolean("ro.product_ship", true);
        final boolean isUserBuild = "user".equals(Build.TYPE);
        if (!isSHIP || !isUserBuild) {
            LogDispatcher.debug("WKES:Utils", "if not user ship phone allow only stag");
            return true;
        } else {
            LogDispatcher.debug("WKES:Utils", "user ship phone allow selelct server among stag and prod");
            // On a user ship device the answer comes from the stored DeviceInfo's isSTG flag.
            return DeviceInfoProvider.getDeviceInfo().isSTG();
        }
    }

    /**
     * Utility function to make it convenient to determine whether the device is belongs to China.
     */
    public static boolean isChina() {
        // The comparison ignores case, and a null country ISO gives false.
        DeviceInfo provider = DeviceInfoProvider.getDeviceInfo();
        String countryIso = provider.getCountryISO();
        if ("CN".equalsIgnoreCase(countryIso)) {
            return true;
        } else {
            return false;
        }
    }
}
