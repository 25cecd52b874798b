/*
 * Starts InstallAppService with accessory data, either for one accessory or for the list
 * getConnectedSetupAccessories returns. Both paths build an intent and pass it to startService,
 * which uses a foreground start on Android O and later. The static checkExisting flag, set through
 * setCheckExisting, decides whether a running InstallAppService blocks a new start; while it is
 * false, its default, the start goes ahead without that check.
 */
package com.samsung.android.mateagent.setup.wizard.app;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.samsung.android.mateagent.dbaccess.DbManagerProvider;
import com.samsung.android.mateagent.model.beans.AccessoryData;
import com.samsung.android.matecommon.library.util.Logger2;
import com.samsung.android.matecommon.library.util.PackageUtil;
import com.samsung.android.matecommon.model.database.AccessoryInfo;
import com.samsung.android.matecommon.model.database.DatabaseManager;

import java.util.ArrayList;

/**
 * this class starts InstallAppService
 */
public class InstallAppServiceStarter{
    private static final String TAG = "InstallAppServiceStarter";

    /**
     * Static, so one setting holds for every caller in the process until it is changed again.
     */
    private static boolean checkExisting;

    /**
     * set checking service before running install service
     * @param check whether to check the service before starting it
     */
    static void setCheckExisting(boolean check) {
        Logger2.debug(TAG, "set :: " + Boolean.toString(check));
        checkExisting = check;
    }

    /**
     * check an accessory that have never been installed application
     *
     * @param context context
     */
    public static void checkNeedInstall2(Context context){
        Logger2.debug(TAG, "checkNeedInstall()");
        DatabaseManager dbMgr = DbManagerProvider.getDbManager(context);
        if (dbMgr == null) {
            Logger2.error(TAG, "dbMgr is null");
            return;
        }
        // isEmpty is called on the result directly, so a non-null list is expected; an empty one
        // means nothing to install and returns early.
        ArrayList<AccessoryInfo> accessoryList = dbMgr.getConnectedSetupAccessories();

        if (accessoryList.isEmpty()) {
            Logger2.debug(TAG, "install required count: 0");
            return;
        }

        Logger2.debug(TAG, "install required count: " + accessoryList.size());

        startAppInstall(context, accessoryList);
    }

    private static void startAppInstall(Context context, ArrayList<AccessoryInfo> accessoryList) {
        Logger2.debug(TAG, "startAppInstall");

        // Guards again against a null context and a null or empty list, returning without starting
        // anything.
        if (context == null || accessoryList == null || accessoryList.isEmpty()) {
            Logger2.error(TAG, "Arguments can not be null");
            return;
        }

        // With checkExisting false the running-service check is skipped; with it true, a running
        // InstallAppService makes this call only log an error.
        if (!checkExisting || !PackageUtil.isServiceRunning(context, InstallAppService.class.getName())) {
            ArrayList<AccessoryData> accessoryDataList = new ArrayList<>();
            for(AccessoryInfo accessoryInfo : accessoryList) {
                Logger2.debug(TAG, "column: %s", Logger2.maskSensitive(accessoryInfo.toString()));

                // Each entry is marked as needing install; model name, source name and resource id
                // are set after build through static builder helpers, from serviceName, cpName and
                // mResourceId.
                AccessoryData accessoryData = new AccessoryData.AccessoryDataBuilder()
                        .setServiceId(accessoryInfo.mServiceId)
                        .setSerialNumber(accessoryInfo.mSerialNumber)
                        .setNeedInstall(true)
                        .build();
                AccessoryData.AccessoryDataBuilder.setModelName(accessoryData, accessoryInfo.serviceName);
                AccessoryData.AccessoryDataBuilder.setSourceName(accessoryData, accessoryInfo.cpName);
                AccessoryData.AccessoryDataBuilder.setResourceId(accessoryData, accessoryInfo.mResourceId);
                accessoryDataList.add(accessoryData);
            }

            Intent intent = new Intent(context, InstallAppService.class);
            // The whole list travels as one extra under accessoryDataList, while startInstall uses
            // the key accessoryData for a single item.
            intent.putExtra("accessoryDataList", accessoryDataList);
            InstallAppServiceStarter.startService(context, intent);
        } else {
            Logger2.error(TAG, "InstallAppService already exist");
        }

    }

    /**
     * Starts the install service for a single accessory.
     */
    public static void startInstall(final Context context, AccessoryData accessoryData) {
        Logger2.debug(TAG, "startAppInstall");

        if (context == null || accessoryData == null) {
            Logger2.error(TAG, "Arguments can not be null");
            return;
        }

        if (!checkExisting || !PackageUtil.isServiceRunning(context, InstallAppService.class.getName())) {
            Intent intent = new Intent(context, InstallAppService.class);
            intent.putExtra("accessoryData", accessoryData);
            InstallAppServiceStarter.startService(context, intent);
        } else {
            Logger2.error(TAG, "InstallAppService already exist");
        }

    }

    private static void startService(final Context context, Intent intent) {
        // From Android 8.0 (O) the service is started with startForegroundService, and the
        // platform then expects it to call startForeground promptly; earlier releases use plain
        // startService.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }
}
