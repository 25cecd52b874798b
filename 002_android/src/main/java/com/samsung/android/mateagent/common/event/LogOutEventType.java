/*
 * Accessory event that asks the user to confirm logging out of a service. show looks up the
 * serials that completed setup for this accessory's service and opens a dialog naming the device
 * and the service. Both the OK button and cancelling the dialog pass those serials to
 * AccessoryRecoveryTask.startRemoveService. With no database or no matching serial, the event
 * manager is told the task is complete and no dialog appears; detach also completes the task.
 * Attach-state changes update the accessory's connected flag and notify the mediator.
 */
package com.samsung.android.mateagent.common.event;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.samsung.android.mateagent.R;
import com.samsung.android.mateagent.common.util.AccessoryNameUtil;
import com.samsung.android.mateagent.common.util.build.BuildVersionConstants;
import com.samsung.android.mateagent.mediator.MediatorHub;
import com.samsung.android.mateagent.model.beans.AccessoryData;
import com.samsung.android.matecommon.library.util.Logger;
import com.samsung.android.matecommon.model.database.DatabaseManager;

import java.util.ArrayList;

public final class LogOutEventType implements AccEventListener {
    private AccessoryRecoveryTask logOutHandler;
    private DatabaseManager mDbManager;
    private MediatorHub mMediator;
    private AlertDialog dialog;
    private Context mContext;
    private AccessoryData mAccessoryData;
    private Logger mLogUtil;
    private EventManager eventManager;
    private BuildVersionConstants actionCallback;

    public LogOutEventType(Context context, DatabaseManager dbManager, Logger
            logUtil, AccessoryRecoveryTask logOutHandler,
                           MediatorHub mediator, EventManager eventManager, AccessoryData mAccessoryData,
                           BuildVersionConstants actionCallback) {

        this.mAccessoryData = mAccessoryData;
        this.mContext = context;
        this.mDbManager = dbManager;
        this.mLogUtil = logUtil;
        this.mMediator = mediator;
        this.eventManager = eventManager;
        this.logOutHandler = logOutHandler;
        this.actionCallback = actionCallback;

    }

    @SuppressWarnings("WeakerAccess")
    @Override
    public final void show() {
        if(mDbManager == null) {
            Logger.info("AccEventTypeLogOut", "db manager is null");
            eventManager.completeTask(true);
            return;
        }

        // Only serials with setup completed for this service id are looked up; null and empty
        // results are treated alike below.
        int serviceId = AccessoryData.InternalState.getServiceId(mAccessoryData.internalState);
        final ArrayList listSerials = mDbManager.getSetupWizardSerials(serviceId, true);
        if(listSerials == null || listSerials.isEmpty()) {
            Logger.error("AccEventTypeLogOut", "There is no service that setup completed");
            eventManager.completeTask(true);
            return;
        }

        String serviceName = AccessoryData.InternalState.getServiceName(this.mAccessoryData.internalState);
        // The accessory's own service name is preferred, and the database name is used only when
        // it is null or empty.
        if(com.google.common.base.Strings.isNullOrEmpty(serviceName)) {
            serviceName = mDbManager.getServiceName(serviceId);
        }
        String deviceName = AccessoryNameUtil.getAccessoryName(mContext, AccessoryData.InternalState.getServiceId(mAccessoryData.internalState));

        // Reuses the stored dialog if one exists, otherwise builds a new one; the title is
        // formatted with the device name and the message with the service name.
        AlertDialog dialog = this.dialog;
        if(dialog == null) {
            dialog = new AlertDialog.Builder(mContext).create();
        }
        dialog.setTitle(mContext.getString(R.string.log_out_service_popup_title, deviceName));
        dialog.setMessage(mContext.getString(R.string.log_out_service_popup_description, serviceName));

        // Both handlers capture the same serial list, so OK and cancel start removal of the same
        // serials.
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, mContext.getString(R.string.ok), (dialogInterface, i) -> confirmLogOut(listSerials, dialogInterface, i));
        dialog.setOnCancelListener(dialogInterface -> confirmLogOutCancel(listSerials, dialogInterface));
        if(dialog.getWindow() != null) {
            dialog.getWindow().setType(2009);
        }

        dialog.show();
    }

    @Override
    public final void detach() {
        eventManager.completeTask(true);
    }

    @Override
    public final void onAttachStateChanged(boolean isAttached) {
        Logger.info("AccEventTypeLogOut", "[Accessory State changed]");
        Logger.info("AccEventTypeLogOut", "\t - isAttached : %s -> %s",
                Boolean.toString(AccessoryData.InternalState.isConnected(this.mAccessoryData.internalState)), Boolean.toString(isAttached));
        // For service types that isType3To5 accepts, detach events are dropped, so the connected
        // flag stays as it was and the mediator is not notified; attach events still go through.
        if(com.samsung.android.matecommon.data.MateData.isType3To5(this.mAccessoryData.getServiceType())) {
            if(!isAttached) {
                Logger.info("AccEventTypeLogOut", "Detach ignored svc type. [SKIP STATE CHANGE]");
                return;
            }
        }
        // The connected flag is updated before the mediator is called, so the mediator sees the
        // new state.
        AccessoryData.AccessoryDataBuilder.setConnectedState(mAccessoryData, isAttached);
        mMediator.stateChanged(this.mAccessoryData);
    }

    private void confirmLogOut(ArrayList serialList, DialogInterface dialogInterface, int i) {
        logOutHandler.startRemoveService(serialList);
    }

    private void confirmLogOutCancel(ArrayList serialList, DialogInterface dialog) {
        logOutHandler.startRemoveService(serialList);
    }
}
