/*
 * Turns an accessory attach or detach into a run of OnOffService carrying the AccessoryData. It
 * first validates its inputs, and for an attach asks for any missing permissions. Every path that
 * does not start the service completes the EventManager task itself, so the event queue does not
 * wait. When permissions are granted later, PermissionActivity's callback queues a new EventTask
 * for the same accessory.
 */
package com.samsung.android.mateagent.setup.recover;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.samsung.android.mateagent.common.event.EventManager;
import com.samsung.android.mateagent.common.event.EventTask;
import com.samsung.android.mateagent.common.util.PermissionActivity;
import com.samsung.android.mateagent.common.util.PermissionUtil;
import com.samsung.android.mateagent.dbaccess.DbManagerProvider;
import com.samsung.android.mateagent.model.beans.AccessoryData;
import com.samsung.android.mateagent.setup.remove.RemoveService;
import com.samsung.android.mateagent.setup.update.UpdateTrigger;
import com.samsung.android.matecommon.library.util.Logger2;
import com.samsung.android.matecommon.library.util.PackageUtil;
import com.samsung.android.matecommon.model.database.DatabaseManager;

import java.util.ArrayList;
import java.util.List;

public final class RecoverTrigger {

    private RecoverTrigger() {

    }

    /**
     * A null context, a null accessory or a missing database each end the event immediately.
     */
    public static void triggerRecover(Context context, AccessoryData accessories) {
        if (context == null) {
            Logger2.error("RecoverTrigger", "Context is null");
            EventManager.getInstance().completeTask(true);
            return;
        }

        if (accessories == null) {
            Logger2.error("RecoverTrigger", "Illegal Arguments");
            EventManager.getInstance().completeTask(true);
            return;
        }

        DatabaseManager manager = DbManagerProvider.getDbManager(context);
        if (manager == null) {
            Logger2.info("RecoverTrigger", "dbManager is null");
            EventManager.getInstance().completeTask(true);
            return;
        }

        // Only an attach needs the permissions; a detach goes straight to the service.
        if (AccessoryData.InternalState.isConnected(accessories.internalState)) {
            if (!checkPermissions(context, accessories)) {
                Logger2.info("RecoverTrigger", "remain denied permission");
                EventManager.getInstance().completeTask(true);
                return;
            }

            Logger2.info("RecoverTrigger", "attached");
        } else {
            Logger2.info("RecoverTrigger", "detached");
        }

        Intent intent = createRecoverIntent(context, accessories);
        startRecoverService(context, intent);
    }

    private static Intent createRecoverIntent(Context context, AccessoryData accessories) {
        Intent intent = new Intent(context, OnOffService.class);
        intent.putExtra("accessoryData", accessories);
        return intent;
    }

    private static void startRecoverService(Context context, Intent intent) {
        // A running OnOffService or RemoveService blocks the start. When OnOffService is the one
        // running, the task is left open because its onDestroy completes it; when only
        // RemoveService runs, the task is completed here.
        if (PackageUtil.isServiceRunning(context, OnOffService.class.getName())
                || PackageUtil.isServiceRunning(context, RemoveService.class.getName())) {
            Logger2.warn("RecoverTrigger", "service is already running");
            // OnOffService.onDestroy completes the waiting task itself.
            if (!PackageUtil.isServiceRunning(context, OnOffService.class.getName())) {
                EventManager.getInstance().completeTask(true);
            }
            return;
        }

        // Any update service is stopped before recovery starts.
        UpdateTrigger.stopUpdateService(context);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

    /**
     * Returns true only when all three permissions are held; otherwise it launches
     * PermissionActivity and returns false, and the caller ends the current event.
     */
    private static boolean checkPermissions(Context context, AccessoryData accessories) {
        Logger2.info("RecoverTrigger", "checkPermission");
        List<String> listForPermissions = new ArrayList<>();
        listForPermissions.add(Manifest.permission.READ_PHONE_STATE);
        listForPermissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        listForPermissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        String[] permissions = new String[listForPermissions.size()];
        listForPermissions.toArray(permissions);

        if (!PermissionUtil.hasPermissions(context, permissions)) {
            Intent intent = PermissionActivity.createIntent(context, new ArrayList<String>(listForPermissions), accessories, data -> postPermissionEvent(accessories, data));
            // Android requires this flag when starting an activity from a context that is not an
            // activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return false;
        }

        return true;
    }

    private static void postPermissionEvent(AccessoryData accessories, AccessoryData data) {
        // Queues a fresh event with the original accessory so recovery runs again once permissions
        // are settled.
        EventManager.getInstance().addTask(new EventTask(accessories));
    }
}
