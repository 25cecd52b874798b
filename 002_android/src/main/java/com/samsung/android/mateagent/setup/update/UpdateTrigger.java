/*
 * Decides whether a background update may run and starts UpdateService with an updateType extra of
 * "APP" or "CONTENT". updateAll2 checks, in order: a database, a time-or-charging precondition, a
 * newer app or portal version, then a newer content version, and finally canStartService.
 * canStartService blocks while RemoveService or OnOffService runs, events are queued, or a setup
 * activity is open. Every start goes through startUpdateService, which also refuses when
 * UpdateService is already running or the network is not allowed. startUpdate and
 * updateContentForSetup stop a running UpdateService first, so their request is meant to replace a
 * background run. The time since the last update is read from the MatePreference key
 * key_contents_update_ref_time.
 */
package com.samsung.android.mateagent.setup.update;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;

import com.google.common.base.Strings;
import com.samsung.android.mateagent.common.auth.EnfAccount;
import com.samsung.android.mateagent.common.event.EventManager;
import com.samsung.android.mateagent.common.settings.SettingPreferenceUtil;
import com.samsung.android.mateagent.dbaccess.DbManagerProvider;
import com.samsung.android.mateagent.model.beans.AccessoryData;
import com.samsung.android.mateagent.setup.recover.OnOffService;
import com.samsung.android.mateagent.setup.remove.RemoveService;
import com.samsung.android.mateagent.setup.wizard.SetupTrigger;
import com.samsung.android.mateagent.util.preference.MatePreference;
import com.samsung.android.matecommon.library.util.ConnectivityUtil;
import com.samsung.android.matecommon.library.util.Logger2;
import com.samsung.android.matecommon.library.util.PackageUtil;
import com.samsung.android.matecommon.model.database.AccessoryColumns;
import com.samsung.android.matecommon.model.database.DatabaseManager;
import com.samsung.android.matecommon.model.logic.services.http.Enf.EnfUrl;

import java.util.List;

public final class UpdateTrigger {
    /**
     * One hour (3,600,000 ms) when the selected content server is CONTENT_PRD, otherwise one
     * minute (60,000 ms). isPreconditionAvailable2 compares the time since the stored reference
     * time against it.
     */
    final static long CONTENT_UPDATE_PERIOD = EnfUrl.selectContent() == EnfUrl.CONTENT_PRD ? 1000 * 60 * 60 : 1000 * 60;

    public static void stopUpdateService(Context context) {
        if (PackageUtil.isServiceRunning(context, UpdateService.class.getName())) {
            Logger2.info("fupdate_UpdateTrigger", "stop UpdateService");
            context.stopService(new Intent(context, UpdateService.class));
        }
    }

    public static void updateAll2(Context context) {
        Logger2.info("fupdate_UpdateTrigger", "updateAll() started");
        DatabaseManager dbManager = DbManagerProvider.getDbManager(context);
        if (dbManager == null) {
            Logger2.warn("fupdate_UpdateTrigger", "dbManager is null");
            return;
        }

        if (!isPreconditionAvailable2(context)) {
            Logger2.warn("fupdate_UpdateTrigger", "isPreconditionAvailable() false");
            return;
        }
        // The app check runs first; when it reports an update, the content check is skipped
        // entirely and the type is "APP".
        boolean isPortalUpdateAvailable = isAppUpdateAvailable(context, dbManager);
        // When neither check reports an update, updateType is null and only "no update available"
        // is logged.
        String updateType = isPortalUpdateAvailable ? "APP" :
                            isContentUpdateAvailable(dbManager) ? "CONTENT" : null;
        if (!Strings.isNullOrEmpty(updateType)) {
            // A null serial makes canStartService count every waiting event rather than the tasks
            // of one accessory.
            if (canStartService(context, null)) {
                Intent intent = new Intent(context, UpdateService.class);
                intent.putExtra("updateType", updateType);
                startUpdateService(context, intent);
            } else {
                Logger2.info("fupdate_UpdateTrigger", "not service running possible");
            }
        } else {
            Logger2.info("fupdate_UpdateTrigger", "no update available");
        }
    }

    private static boolean isAppUpdateAvailable(Context context, DatabaseManager dbManager) {
        Logger2.info("fupdate_UpdateTrigger", "isAppUpdateAvailable");
        List<AccessoryColumns> attachedAccList = dbManager.getAttachedAccessoryInfos(true);
        // With no attached accessory, there is nothing to compare against and no app update is
        // reported.
        if (attachedAccList.size() <= 0) {
            Logger2.warn("fupdate_UpdateTrigger", "attachedAccList is null");
            return false;
        }

        boolean forceUpdate = MatePreference.getInstance().getBoolean("force_self_update_required_by_policy", false);
        Logger2.info("fupdate_UpdateTrigger", "force update by policy :: " + forceUpdate);
        String curVersion = PackageUtil.getVersionName(context, "com.samsung.android.mateagent");
        // serverVersion starts at "0.0" and is replaced whenever compareVersion(serverVersion,
        // candidate, 2) is positive, so it ends as the highest portal version among the attached
        // accessories. Example: with portal versions "1.2" and "1.5", it goes "0.0" → "1.2" →
        // "1.5".
        String serverVersion = "0.0";
        for (AccessoryColumns columns : attachedAccList) {
            String serverVersionToCompare = dbManager.getServerPortalVersion(columns.mServiceId);
            if (PackageUtil.compareVersion(serverVersion, serverVersionToCompare, 2) > 0) {
                serverVersion = serverVersionToCompare;
            }
        }

        // As used throughout this class, a positive compareVersion result means the second version
        // is newer than the first.
        boolean isConnectedServerVersion = PackageUtil.compareVersion(curVersion, serverVersion, 2) > 0;
        // The service name of the first attached accessory is only used for the log line.
        String serviceName = dbManager.getServiceName(attachedAccList.get(0).mServiceId);
        Logger2.info("fupdate_UpdateTrigger", "serviceName : " + serviceName
                + ", curPortalVersion : " + curVersion + ", serverPortalVersion : "
                + serverVersion + " :: " + isConnectedServerVersion);
        String latestServerAppVersion = MatePreference.getInstance().getString("own_package_version_name", null);
        // A missing or empty own_package_version_name leaves appVersionUpdate false. The version
        // depth is 4 here, against 2 for the portal version.
        boolean appVersionUpdate = !Strings.isNullOrEmpty(latestServerAppVersion)
                && PackageUtil.compareVersion(curVersion, latestServerAppVersion, 4) > 0;

        Logger2.info("fupdate_UpdateTrigger", "app version :: " + curVersion + " :: server app version :: " + latestServerAppVersion + " :: " + appVersionUpdate );

        // The policy flag counts only together with a newer server app version; otherwise the
        // portal comparison alone decides. Example: forceUpdate true, appVersionUpdate false,
        // portal newer → true; portal not newer → false.
        if(forceUpdate && appVersionUpdate) {
            return true;
        }
        else return isConnectedServerVersion;
    }

    // true : service will be started!
    public static boolean startUpdate(Context context, String serialNo) {
        Logger2.info("fupdate_UpdateTrigger", "updateContent() started :: update");
        // Any running UpdateService is stopped before the new request. startUpdateService still
        // skips the start if PackageUtil reports the service as running.
        stopUpdateService(context);

        // With a serial number, only tasks queued for that serial block the start; other
        // accessories' events do not.
        if (canStartService(context, serialNo)) {
            Intent intent = new Intent(context, UpdateService.class);
            intent.putExtra("serialNo", serialNo);
            intent.putExtra("updateType", "CONTENT");
            startUpdateService(context, intent);
            return true;
        } else {
            Logger2.info("fupdate_UpdateTrigger", "not service running possible as same serialnumber");
            return false;
        }
    }

    public static void updateContentForSetup(Context context, AccessoryData accessoryData, boolean skipLocation,
                                             boolean skipMessageToWatch, String resultQR, String accType) {
        // Unlike startUpdate, no canStartService check is made. The setup options travel as
        // generic extras paramBool0/1 and paramStr0/1, which the service must read under those
        // exact keys.
        Logger2.info("fupdate_UpdateTrigger", "updateContent() started :: setup");
        stopUpdateService(context);

        Intent intent = new Intent(context, UpdateService.class);
        intent.putExtra("paramBool0", skipLocation);
        intent.putExtra("paramBool1", skipMessageToWatch);
        intent.putExtra("paramStr0", resultQR);
        intent.putExtra("paramStr1", accType);
        intent.putExtra("serialNo", AccessoryData.InternalState.getSerialNumber(accessoryData.internalState));
        intent.putExtra("updateType", "CONTENT");
        Bundle bundle = new Bundle();
        bundle.putParcelable("accessoryData", accessoryData);
        // The class loader set on the bundle lets the AccessoryData Parcelable be rebuilt when the
        // service unpacks accessoryDataBundle.
        bundle.setClassLoader(AccessoryData.class.getClassLoader());
        intent.putExtra("accessoryDataBundle", bundle);
        startUpdateService(context, intent);
    }

    private static void startUpdateService(Context context, Intent intent) {
        boolean isServiceRunning = PackageUtil.isServiceRunning(context, UpdateService.class.getName());
        Logger2.info("fupdate_UpdateTrigger", "updateService isServiceRunning " + isServiceRunning);
        // A request arriving while UpdateService runs is dropped, not queued.
        if (isServiceRunning) {
            Logger2.warn("fupdate_UpdateTrigger", "service can't start");
            return;
        }
        if (!isNetworkAvailable2(context)) {
            Logger2.warn("fupdate_UpdateTrigger", "isNetworkAvailable() false");
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

    public static boolean isNetworkAvailable2(Context context) {
        boolean isOverWifiOnly = SettingPreferenceUtil.isWifiOnly();
        boolean isConnectedWifi = ConnectivityUtil.isWifiConnected(context);
        boolean isConnected = ConnectivityUtil.isConnected(context);
        Logger2.info("fupdate_UpdateTrigger", "isNetworkAvailable()");
        Logger2.info("fupdate_UpdateTrigger", " - isUseOverWifiOnly " + isOverWifiOnly);
        Logger2.info("fupdate_UpdateTrigger", " - isConnectedWifi " + isConnectedWifi);
        Logger2.info("fupdate_UpdateTrigger", " - isConnected " + isConnected);

        // Example: with Wi-Fi-only on, mobile data up and no Wi-Fi, (false && true) || false gives
        // false. With Wi-Fi-only off, any connection gives true. With Wi-Fi connected, the result
        // is true whatever the setting.
        return (!isOverWifiOnly && isConnected) || isConnectedWifi;
    }

    private static boolean isPreconditionAvailable2(Context context) {
        MatePreference pref = MatePreference.getInstance();
        long lastUpdateTime;
        // When getLong throws NumberFormatException, the same key is read as a float and truncated
        // to a long.
        try {
            lastUpdateTime = pref.getLong("key_contents_update_ref_time", 0);
        } catch (NumberFormatException e) {
            Logger2.error("fupdate_UpdateTrigger", "isPreconditionAvailable" + e.toString());
            lastUpdateTime = ((Float) pref.getFloat("key_contents_update_ref_time", 0)).longValue();
        }
        // The value is written back as a long, so later reads succeed through getLong.
        pref.putLong("key_contents_update_ref_time", lastUpdateTime);
        long currentTime = System.currentTimeMillis();
        String fmt = " currentTime: %d, lastUpdateTime: %d, CONTENT_UPDATE_PERIOD: %d ";
        Logger2.info("fupdate_UpdateTrigger", fmt, currentTime, lastUpdateTime, CONTENT_UPDATE_PERIOD);

        // A null receiver returns the current sticky battery intent without registering anything.
        // The result may be null, so the status falls back to -1 (not charging).
        Intent batteryStatus = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int status = batteryStatus != null ? batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, -1) : -1;
        boolean isCharging = (status == BatteryManager.BATTERY_STATUS_CHARGING);

        Logger2.info("fupdate_UpdateTrigger", "isCharging : " + isCharging);
        // Charging always passes, and so does a clock earlier than the stored time. Otherwise the
        // elapsed time must exceed the period. Example with the one-hour period: last 1,000,000
        // and now 4,700,000 give 3,700,000 > 3,600,000, so the check passes. A reference time of 0
        // lets any real clock pass.
        return isCharging || currentTime < lastUpdateTime || (currentTime - lastUpdateTime) > CONTENT_UPDATE_PERIOD;
    }

    private static boolean canStartService(Context context, String serialNo) {
        boolean isRunning = PackageUtil.isServiceRunning(context, RemoveService.class.getName())
                || PackageUtil.isServiceRunning(context, OnOffService.class.getName());
        if (isRunning) {
            Logger2.info("fupdate_UpdateTrigger", "RemoveService is Running : " + PackageUtil.isServiceRunning(context, RemoveService.class.getName()));
            Logger2.info("fupdate_UpdateTrigger", "OnOffService is Running : " + PackageUtil.isServiceRunning(context, OnOffService.class.getName()));
        }
        // An empty serial blocks on any waiting event; a serial blocks only when EventManager has
        // a task for that serial.
        boolean hasWaitingQueue = Strings.isNullOrEmpty(serialNo) ? EventManager.getInstance().getWaitingCount() > 0
                : EventManager.getInstance().hasTaskForSerial(serialNo);
        Logger2.info("fupdate_UpdateTrigger", "hasWaitingQueue : " + hasWaitingQueue);
        // A non-null setup activity blocks the start, as does a running remove or on/off service.
        return (SetupTrigger.getInstance().activity == null) && !isRunning && !hasWaitingQueue;
    }

    private static boolean isContentUpdateAvailable(DatabaseManager dbManager) {
        Logger2.info("fupdate_UpdateTrigger", "isContentUpdateAvailable");
        List<AccessoryColumns> attachedAccList = dbManager.getAttachedAccessoryInfos(true);
        if (attachedAccList.size() <= 0) {
            Logger2.info("fupdate_UpdateTrigger", "attachedAccList is null");
            return false;
        }

        // Content is not checked without an account, even when accessories are attached.
        if (!EnfAccount.hasAnyAccount()) {
            Logger2.info("fupdate_UpdateTrigger", "cannot update content due to invalid duid");
            return false;
        }

        // Returns true at the first accessory whose server content version is newer; later
        // accessories are not examined.
        for (AccessoryColumns columns : attachedAccList) {
            String curVersion = dbManager.getContentVersion(columns.mServiceId);
            String latestMajorVersion = dbManager.getServerContentVersion(String.valueOf(columns.mServiceId), true);
            Logger2.info("fupdate_UpdateTrigger", "curContentVersion : " + curVersion
                    + ", serverContentVersion : " + latestMajorVersion);

            int compared = PackageUtil.compareVersion(curVersion, latestMajorVersion, 3);
            Logger2.info("fupdate_UpdateTrigger", "result : " + compared);

            if (compared > 0) {
                    return true;
            }
        }
        return false;
    }
}
