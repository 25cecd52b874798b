/*
 * Foreground IntentService that rebuilds an accessory description from intent extras and reports
 * it as updated. When the extras don't describe a valid accessory, it sends an empty event
 * instead. A BLE accessory whose serial number is the all-zero string is instead re-delivered as a
 * found-device broadcast to BleReceiver, which repeats its own parsing and checks. Each handled
 * intent, whatever the branch, ends by removing the software_update_from preference.
 */
package com.samsung.android.mateagent.interact;

import android.app.IntentService;
import android.bluetooth.le.ScanResult;
import android.content.ComponentName;
import android.content.Intent;
import android.text.TextUtils;

import com.samsung.android.mateagent.common.notification.NotificationHelper;
import com.samsung.android.mateagent.common.util.BleEventPermissionUtil;
import com.samsung.android.mateagent.interact.agentsvc.external.event.AgentEventSender;
import com.samsung.android.mateagent.interact.eventmanager.AccessoryEventManager;
import com.samsung.android.mateagent.model.beans.AccessoryData;
import com.samsung.android.mateagent.util.preference.MatePreference;
import com.samsung.android.matecommon.data.MateData;
import com.samsung.android.matecommon.library.util.Logger2;

public class SelfUpdateService extends IntentService {
    public SelfUpdateService() {
        super("SelfUpdateService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger2.debug(TAG, "onCreate()");

        // Runs once per service creation, before any intent is handled, so the notification stays
        // up while queued intents are processed.
        startForeground(NotificationHelper.getNotificationId(), NotificationHelper.getNotification(this));
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Logger2.debug(TAG, "onHandleIntent()");

        AccessoryData accessoryData = getAccessoryDataFromIntent(intent);
        if (accessoryData == null) {
            AgentEventSender agentEventSender = new AgentEventSender(this.getApplicationContext());
            agentEventSender.sendEmptyEvent(true);
        } else {
            // The shared event manager's bleEventPermit is only raised to PERMITTED here, never
            // lowered, and this happens before any event is sent.
            if (BleEventPermissionUtil.isBleEventPermitted(this)) {
                Logger2.info(TAG, "(BLE_EVENT_PERMITTED is set");
                AccessoryEventManager.AccessoryEventManagerHolder.INSTANCE.bleEventPermit = AccessoryEventManager.BleEventPermitState.BLE_EVENT_PERMITTED;
            }
            //ble case
            if (AccessoryData.InternalState.getScanResult(accessoryData.internalState) != null) {
                // The all-zero serial comparison applies only when a scan result is present. Any
                // other serial, including an empty one, goes to the update branch.
                String serialNum = AccessoryData.InternalState.getSerialNumber(accessoryData.internalState);
                if (!TextUtils.isEmpty(serialNum) && serialNum.equals("0000000000000000000000000000")) {
                    // The rebroadcast uses the action and the "scanresult" key that BleReceiver
                    // checks, and it names BleReceiver explicitly so only that component receives
                    // it.
                    Intent bleIntent = new Intent();
                    Logger2.debug(TAG, "handleIntent for ble");
                    bleIntent.setComponent(new ComponentName("com.samsung.android.mateagent", BleReceiver.class.getName()));
                    bleIntent.setFlags(16777216);
                    bleIntent.setAction("com.samsung.android.oneconnect.FRIENDS_FOUND");
                    bleIntent.putExtra("scanresult", AccessoryData.InternalState.getScanResult(accessoryData.internalState));
                    this.getApplicationContext().sendBroadcast(bleIntent);
                } else {
                    // Both non-rebroadcast branches set the requested, allowed and updated flags
                    // before sending, so the event always carries all three flags set.
                    AccessoryData.AccessoryDataBuilder.setUpdateRequested(accessoryData, true);
                    AccessoryData.AccessoryDataBuilder.setUpdateAllowed(accessoryData, true);

                    AccessoryData.AccessoryDataBuilder.setUpdated(accessoryData, true);
                    AgentEventSender agentEventSender = new AgentEventSender(this.getApplicationContext());
                    agentEventSender.sendAccessoryEvent(accessoryData, null);
                }
            } else {
                AccessoryData.AccessoryDataBuilder.setUpdateRequested(accessoryData, true);
                AccessoryData.AccessoryDataBuilder.setUpdateAllowed(accessoryData, true);

                AccessoryData.AccessoryDataBuilder.setUpdated(accessoryData, true);
                AgentEventSender agentEventSender = new AgentEventSender(this.getApplicationContext());
                agentEventSender.sendAccessoryEvent(accessoryData, null);
            }
        }

        // Runs after every branch, including the empty-event case.
        MatePreference.getInstance().remove("software_update_from");
    }

    /**
     * Returns null unless the extras pass three checks in order. "Service Type" must be non-zero.
     * "Service ID" must be accepted by isValidServiceId; a missing extra defaults to 0xFFFFFF and
     * is judged like any other value. "Serial Number" must be accepted by isValidSerialNo.
     * Example: a Service Type of 0 returns null at once, without reading the other extras.
     */
    private AccessoryData getAccessoryDataFromIntent(Intent intent) {
        Logger2.debug(TAG, "getAccessoryDataFromIntent() [%s]", intent);
        if (intent == null) {
            return null;
        }

        String serialNo = null;
        int serviceId = 0xFFFFFF;
        int serviceType = 0;
        ScanResult scanResult = null;
        serviceType = intent.getIntExtra("Service Type", 0);
        Logger2.debug(TAG, "serviceType[0x%04x]", serviceType);
        if (serviceType == 0) {
            return null;
        }
        serviceId = intent.getIntExtra("Service ID", 0xFFFFFF);
        Logger2.debug(TAG, "serviceId[0x%08x]", serviceId);
        if (MateData.isValidServiceId(serviceId)) {
            serialNo = intent.getStringExtra("Serial Number");
            Logger2.debug(TAG, "serialNo[%s]", serialNo);
            if (MateData.isValidSerialNo(serialNo)) {
                // The scan result is optional. A missing "scan_result" extra leaves it null, which
                // later sends the accessory down the non-BLE update branch. This key differs from
                // BleReceiver's "scanresult".
                scanResult = intent.getParcelableExtra("scan_result");

                AccessoryData.AccessoryDataBuilder accessoryDataBuilder = new AccessoryData.AccessoryDataBuilder()
                        .setSerialNumber(serialNo)
                        .setServiceId(serviceId)
                        .setServiceType(serviceType)
                        .setScanResult(scanResult);

                return accessoryDataBuilder.build();
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // stopForeground(true) also removes the notification posted in onCreate.
        stopForeground(true);
        Logger2.debug(TAG, "onDestroy()");
    }

    private static final String TAG = "SelfUpdateService";
}
