/*
 * Holds one accessory's Context, AccessoryData and DatabaseManager, plus the SetupTrigger
 * singleton taken at construction. It exposes the separate actions that AccessoryEventHandler
 * chains together: setup launch, recovery, attached-state saving, notifications, permission checks
 * and removal. Apart from these references it keeps nothing between calls. Permission denial and a
 * busy removal service are both answered by scheduling a later retry rather than waiting.
 */
package com.samsung.android.mateagent.common.event;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.PersistableBundle;

import com.samsung.android.mateagent.R;
import com.samsung.android.mateagent.common.notification.NotificationHelper2;
import com.samsung.android.mateagent.common.util.PermissionActivity;
import com.samsung.android.mateagent.common.util.PermissionChecker;
import com.samsung.android.mateagent.common.util.ToastUtil;
import com.samsung.android.mateagent.model.beans.AccessoryData;
import com.samsung.android.mateagent.setting.quicksettings.QuickSettingsManager;
import com.samsung.android.mateagent.setup.recover.RecoverTrigger;
import com.samsung.android.mateagent.setup.remove.RemoveExpiredAccScheduler;
import com.samsung.android.mateagent.setup.remove.RemoveService;
import com.samsung.android.mateagent.setup.wizard.SetupTrigger;
import com.samsung.android.mateagentsvc.condition.BootCompleted;
import com.samsung.android.matecommon.service.client.DispatchedAccessoryRegistry;
import com.samsung.android.matecommon.library.util.ConnectivityUtil;
import com.samsung.android.matecommon.library.util.Logger;
import com.samsung.android.matecommon.library.util.PackageUtil;
import com.samsung.android.matecommon.model.database.DatabaseManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * <p>
 * Utility class for Accessory Events.
 * </p>
 */
public final class AccessoryRecoveryTask {
    Context mContext;
    AccessoryData mAccessoryData;
    private DatabaseManager mDbManager;
    private Logger mLogUtil;
    private SetupTrigger mSetupTrigger;
    private PermissionChecker mPermissionUtil;

    /**
     * dbManager may be null; saveAttachedState then updates only the in-memory flag.
     */
    public AccessoryRecoveryTask(Context context, DatabaseManager dbManager, AccessoryData accessoryData) {
        mAccessoryData = accessoryData;
        mContext = context;
        mDbManager = dbManager;
        mLogUtil = new Logger();
        mSetupTrigger = SetupTrigger.getInstance();
        mPermissionUtil = new PermissionChecker();
    }

    public void recoverService() {
        RecoverTrigger.triggerRecover(mContext, mAccessoryData);
    }

    public void launchSetupTrigger() {
        mSetupTrigger.launchSetup(mContext, mAccessoryData, true);
    }

    /**
     * The in-memory connected flag is always set. The database record keyed by serial number is
     * updated when a manager exists, and the log line appears only when setAttachedState returns
     * true, with the service id masked and the serial abbreviated.
     */
    public void saveAttachedState(boolean isAttached) {
        String sn = AccessoryData.InternalState.getSerialNumber(mAccessoryData.internalState);
        int svrId = AccessoryData.InternalState.getServiceId(mAccessoryData.internalState);
        mAccessoryData.setConnected(isAttached);
        if (mDbManager != null) {
            if (mDbManager.setAttachedState(sn, isAttached)) {
                Logger.verbose("AccEventUtil", "    - saveAttachedState :: (0x%08x, %s) %s",
                        Logger.maskCode(svrId), Logger.abbreviateString(sn), isAttached);
            }
        }
    }

    public void removeNotification() {
        NotificationHelper2.removeNotification(mContext,
                AccessoryData.InternalState.getSerialNumber(mAccessoryData.internalState));
    }

    /**
     * Readiness is the boot-completed check made by BootCompleted against the
     * DispatchedAccessoryRegistry instance.
     */
    public boolean isAgentServiceReady() {
        DispatchedAccessoryRegistry registry = DispatchedAccessoryRegistry.getInstance2();
        return BootCompleted.isBootCompleted(mContext, registry);
    }

    /**
     * Returns true only when all three permissions are held. Otherwise it starts the permission
     * activity in a new task and returns false at once; the outcome arrives later through
     * onPermissionResult.
     */
    public boolean checkPermissions() {
        List<String> pList = new ArrayList<>();
        pList.add(Manifest.permission.READ_PHONE_STATE);
        pList.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        pList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        String[] permissionList = new String[pList.size()];
        pList.toArray(permissionList);
        if(!PermissionChecker.hasPermissions(mContext, permissionList)) {
            Logger.verbose("AccEventUtil", "Permission Denied");
            Intent permIntent = PermissionActivity.createIntent(mContext, new ArrayList<>(pList),
                    mAccessoryData,
                    data -> onPermissionResult(data));
            permIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(permIntent);
            return false;
        }
        return true;
    }

    /**
     * Queues a new EventTask for this object's accessory on the EventManager singleton, so the
     * attach is processed again after the permission screen closes.
     */
    private void onPermissionResult(AccessoryData accessoryData) {
        EventManager.getInstance().addTask(new EventTask(mAccessoryData));
    }

    public void showQuickSettings2() {
        Logger.verbose("AccEventUtil", "showQuickSettings()");
        QuickSettingsManager.getInstance().onRecoverCompleted(-1, 100);
    }

    public void showHeadsUp(boolean isDir) {
        // AccessoryEventHandler passes true here only for a paired accessory that is not visible.
        mSetupTrigger.notifySetupResult(mAccessoryData, isDir);
    }

    /**
     * When the service is already running, a delayed retry is scheduled for each entry of serialNo.
     */
    public void startRemoveService(ArrayList<String> serialNo) {
        // There are three outcomes. Without a network, a toast is shown and the EventManager task
        // is completed. If RemoveService is already running, each serial gets a one-minute delayed
        // job. Otherwise the service is started with the whole list.
        if (ConnectivityUtil.isNetworkUnavailable(mContext)) {
            ToastUtil.showToastFromResource(mContext, R.string.settings_remove_service_no_network);
            EventManager.getInstance().completeTask(true);
        } else if (PackageUtil.isServiceRunning(mContext, RemoveService.class.getName())) {
            Logger.warn("AccEventUtil", "service is already running");
            for (String sn : serialNo) {
                PersistableBundle bundle = new PersistableBundle();
                bundle.putString("serialNo", sn);
                // The job id is the hash of a one-element list holding sn, which equals 31 +
                // sn.hashCode(), so the same serial number always yields the same id.
                RemoveExpiredAccScheduler.scheduleJobWithOneMinuteDelay(mContext, bundle,
                        Collections.singletonList(sn).hashCode());
            }
            return;
        } else {
            Intent it = new Intent(mContext, RemoveService.class);
            it.putStringArrayListExtra("arraySerialNo", serialNo);
            // From API 26 on, startForegroundService is used to start the service; older releases
            // use startService.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                mContext.startForegroundService(it);
            } else {
                mContext.startService(it);
            }
        }
    }
}
