/*
 * Starts OnOffService for an on/off request by encoding the serial number, feature bits, target
 * package and two switches as intent extras, which OnOffService.onStartCommand reads on its
 * serial-number path.
 */
package com.samsung.android.mateagent.setup.recover;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.samsung.android.mateagent.lockscreen.LockScreenSupport;
import com.samsung.android.mateagent.lockscreen.usecase.DynamicLockStatusChecker;
import com.samsung.android.mateagent.setup.remove.RemoveService;
import com.samsung.android.mateagent.setup.update.UpdateService;
import com.samsung.android.matecommon.library.util.Logger2;
import com.samsung.android.matecommon.library.util.PackageUtil;

public final class OnOffTrigger {
    private OnOffTrigger() {

    }

    /**
     * Visible request: the silent switch is false, so the overlay is shown.
     */
    public static void startOnOff(Context context, String serialNo, long contentFeatureType, boolean isEnable, String targetPkgName) {
        startOnOffService(context, serialNo, contentFeatureType, isEnable, false, targetPkgName, false);
    }

    /**
     * Starts a silent enable request with no target package.
     */
    public static void startOnOffFlagged(Context context, String serialNo, long contentFeatureType, boolean isEnable, String targetPkgName, boolean flag) {
        startOnOffService(context, serialNo, contentFeatureType, true, false, null, true);
    }

    private static void startOnOffService(Context context, String serialNo, long contentFeatureType, boolean isEnable, boolean dialog, String targetPkgName, boolean singleallowswitch) {
        // Nothing starts while an on/off, update or remove service is running; the request is
        // dropped with only a log.
        if (PackageUtil.isServiceRunning(context, OnOffService.class.getName())
                || PackageUtil.isServiceRunning(context, UpdateService.class.getName())
                || PackageUtil.isServiceRunning(context, com.samsung.android.mateagent.setup.remove.RemoveService.class.getName())) {

            Logger2.warn("OnOffTrigger", "service is already running");
            return;
        }

        // Set only when contentFeatureType is exactly 4, the plugin lock is supported and the
        // dynamic lock is off; for example 6 gives false even though it contains bit 4.
        boolean featureFlag = contentFeatureType == 4L
                                && LockScreenSupport.isPluginLockSupported()
                                && !new DynamicLockStatusChecker().isDynamicLockOn();

        Intent intent = new Intent(context, OnOffService.class);
        intent.putExtra("serialNo", serialNo);
        intent.putExtra("contentFeatureType", contentFeatureType);
        intent.putExtra("isEnable", isEnable);
        intent.putExtra("themeUninstall", false);
        intent.putExtra("targetPkgName", targetPkgName);
        intent.putExtra("paramBool0", singleallowswitch);
        intent.putExtra("paramBool1", featureFlag);

        // From Android O on, a background start needs startForegroundService, and OnOffService
        // calls startForeground in onCreate.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }
}
