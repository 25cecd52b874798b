/*
 * Frames accessory attach and detach events and sends them to a local service client, and reacts
 * to charger power changes. BLE and NFC attaches go through dispatchAccessoryEvent into
 * sendStatChangedEvent. The last BLE attach is remembered and sent again as a detach when power is
 * disconnected. Power changes are posted as messages 0 and 1 to a main-looper handler. On connect
 * the handler checks wireless charging, records the permission state, starts scanning and polls
 * the transmitter ID for up to seven seconds. A disconnect clears that state and sends the pending
 * detach on a pool thread. mContext, handler and eventSender are public and must be assigned by
 * the caller before use.
 */
package com.samsung.android.mateagent.interact.eventmanager;

import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.samsung.android.mateagent.common.util.BleAdvertiseUtil;
import com.samsung.android.mateagent.common.util.BleEventPermissionUtil;
import com.samsung.android.mateagent.common.util.DeviceInfo2;
import com.samsung.android.mateagent.common.util.DeviceUtils;
import com.samsung.android.mateagent.common.util.SystemFeatureUtil;
import com.samsung.android.mateagent.dbaccess.DbManagerProvider;
import com.samsung.android.mateagent.intent.IntentFactory;
import com.samsung.android.mateagent.interact.charger.BleScanCancelScheduler;
import com.samsung.android.mateagent.eventdelegate.EventDelegatorUtil;
import com.samsung.android.mateagent.util.preference.MatePreference;
import com.samsung.android.mateagent.threadpool.ThreadPool;
import com.samsung.android.matecommon.data.MateData;
import com.samsung.android.matecommon.library.util.Logger;
import com.samsung.android.matecommon.library.util.Logger2;
import com.samsung.android.matecommon.model.database.AccessoryColumns;
import com.samsung.android.matecommon.model.database.DatabaseManager;

import java.util.List;
import java.util.concurrent.ExecutorService;

public final class AccessoryEventManager {
    /**
     * Set when the error dialog is launched during a connect's polling, so the dialog opens at
     * most once per connection; the disconnect message clears it.
     */
    public boolean permissionPrompted = false;
    /**
     * Raised to PERMITTED on connect when the wireless charger is allowed and reset to NOT_SET on
     * disconnect. This class never assigns NOT_PERMITTED itself; the poller only reads that value
     * to stop.
     */
    public BleEventPermitState bleEventPermit = BleEventPermitState.BLE_EVENT_NOT_SET;
    /**
     * Dereferenced without a null check in sendStatChangedEvent, so it must be assigned before any
     * accessory event is dispatched.
     */
    public AgentLocalServiceClient eventSender;
    public Logger mLogUtil;
    /**
     * When null, onPowerStateChanged posts nothing and the power change is dropped.
     */
    public PowerEventHandler handler;
    public Context mContext;
    /**
     * Together with pendingData, holds the last BLE attach so the same accessory can be reported
     * as detached when power is lost.
     */
    private ScanResult pendingScan;
    /**
     * Fetched lazily on the first scan-flag check and kept for later calls.
     */
    private DatabaseManager mDbManager;
    private PowerConnectState powerState;
    private MateData pendingData;

    public static AccessoryEventManager getInstance() {
        return AccessoryEventManagerHolder.INSTANCE;
    }

    /**
     * Returns true as soon as one accessory from getAccessories(true) has its per-service flag set
     * in preferences. For example, serviceId 5 reads the key "key_scan_without_txid5". Returns
     * false when no database manager is available, the list has no flagged entry, or a
     * NullPointerException is thrown while reading.
     */
    private boolean hasScanWithoutTxId(Context context) {
        boolean hasScanWithoutTxId = false;

        if (mDbManager == null) {
            mDbManager = DbManagerProvider.getDbManager(context);
        }
        if (mDbManager != null) {
            try {
                List<AccessoryColumns> accessories = mDbManager.getAccessories(true);
                for (AccessoryColumns accessory : accessories) {
                    int serviceId = accessory.mServiceId;
                    BleEventPermissionUtil.getInstance();
                    Logger.warn("WirelessChargerUtil", "getIsScanWithoutTxID is called");
                    if (MatePreference.getPreferences().getBoolean("key_scan_without_txid" + serviceId, false)) {
                        hasScanWithoutTxId = true;
                        break;
                    }
                }
            } catch (NullPointerException e) {
                Logger.error("AccessoryEventManager", "NullPointerException is occurred");
            }
        }
        return hasScanWithoutTxId;
    }

    /**
     * Clones the data arrays so later changes to mateData do not alter the bundle. If the client
     * is already bound, the bundle is sent at once. Otherwise the action and bundle are stored on
     * the client before binding, so they are in place when the connection is made.
     */
    private void sendStatChangedEvent(MateData mateData, boolean isAttach, ScanResult result) {
        Logger.warn("AccessoryEventManager", "sendAccessoryStatChangedEvent is called");
        Logger.warn("AccessoryEventManager", "serviceId = " + Logger.maskCode(mateData.mServiceId) + ", isAttached = " + isAttach);
        byte[] data = mateData.data != null ? mateData.data.clone() : null;
        byte[] extraData = mateData.extraData != null ? mateData.extraData.clone() : null;
        AgentLocalServiceClient client = eventSender;
        // With no data nothing is sent, and the pending detach state is left as it was.
        if (data == null) {
            Logger.error("AgentLocalServiceClient", "sendAccessoryStatChangedEvent : data is null");
            return;
        }
        if (client.service != null && client.bound) {
            client.sendAction(2162689, AgentLocalServiceClient.createBundle(data, extraData, isAttach, result));
            return;
        }
        // not connected yet: keep the event and connect first
        try {
            client.action = 2162689;
            client.mBundle = AgentLocalServiceClient.createBundle(data, extraData, isAttach, result);
            client.bindLocalService();
        } catch (SecurityException e) {
            Logger.error("AgentLocalServiceClient", "SecurityException is occurred");
            if (Logger2.isDebuggable()) {
                e.printStackTrace();
            }
        } catch (UnsupportedOperationException e) {
            Logger.error("AgentLocalServiceClient", "UnsupportedOperationException is occurred");
            if (Logger2.isDebuggable()) {
                e.printStackTrace();
            }
        }
    }

    /**
     * BLE attaches keep their scan result. NFCB and any other type take the NFC path, which passes
     * no scan result.
     */
    public void dispatchAccessoryEvent(AccessoryType accType, MateData data, ScanResult result) {
        Logger.warn("AccessoryEventManager", "accType = " + accType.toString());
        switch (accType) {
            case BLE_ACC_TYPE:
                onBleAccessoryAttached(data, result);
                break;
            case NFCB_ACC_TYPE:
            default:
                onNfcAccessoryAttached(data);
        }
    }


    /**
     * Sends the remembered BLE attach again with isAttach false and clears pendingData, so several
     * disconnects in a row report it only once.
     */
    private void sendPendingDetach() {
        if (pendingData != null) {
            sendStatChangedEvent(pendingData, false, pendingScan);
            pendingData = null;
        }
    }

    /**
     * A null payload returns before the pending fields are overwritten, so an earlier pending
     * detach survives. Storing happens before sending so a later disconnect has the matching data.
     */
    private void onBleAccessoryAttached(MateData mateData, ScanResult result) {
        if (mateData.data == null) {
            Logger.error("AccessoryEventManager", "mateData.getData() is null");
            return;
        }
        pendingData = mateData;
        pendingScan = result;
        sendStatChangedEvent(mateData, true, result);
    }

    /**
     * NFC attaches are not remembered, so no detach is ever sent for them.
     */
    private void onNfcAccessoryAttached(MateData mateData) {
        if (mateData.data == null) {
            Logger.error("AccessoryEventManager", "mateData.getData() is null");
            return;
        }
        sendStatChangedEvent(mateData, true, null);
    }

    /**
     * Starts the BLE scan service only when the BLE permissions are already held; otherwise it
     * does nothing.
     */
    private void requestChargingPermission() {
        if (BleAdvertiseUtil.hasBlePermissions(mContext)) {
            BleAdvertiseUtil.startBleScanService(mContext);
        }
    }

    private void sendPowerMessage(int what) {
        if (handler != null) {
            handler.sendMessage(Message.obtain(handler, what));
        }
    }

    /**
     * POWER_CONNECTED becomes what 0 and any other state becomes what 1. Posting through the
     * handler moves the work onto the main looper whatever thread calls this.
     */
    public void onPowerStateChanged(PowerConnectState connState) {
        sendPowerMessage(connState == PowerConnectState.POWER_CONNECTED ? 0 : 1);
    }


    /**
     * Holder idiom: the singleton is created when this nested class is first loaded, on the first
     * getInstance call.
     */
    public static final class AccessoryEventManagerHolder {
        public static final AccessoryEventManager INSTANCE = new AccessoryEventManager();
    }

    /**
     * Bound to the main looper, so both power branches run on the main thread and share manager
     * state without extra locking.
     */
    public static final class PowerEventHandler extends Handler {
        private final AccessoryEventManager eventManager;
        private Logger mLogUtil;

        public PowerEventHandler(AccessoryEventManager manager, Logger logger) {
            super(Looper.getMainLooper());
            this.eventManager = manager;
            this.mLogUtil = logger;
        }

        @Override
        public void handleMessage(Message msg) {
            final AccessoryEventManager self = eventManager;
            switch (msg.what) {
                case 0:
                    Logger.warn("AccessoryEventManager", "handleMessage MSG_POWER_CONNECTED");
                    // If wireless charging is not confirmed, the handler returns before powerState
                    // or the permit changes.
                    if (!SystemFeatureUtil.waitForWirelessCharging(self.mContext)) {
                        Logger.warn("AccessoryEventManager", "isWirelessChargingPollingStatus is false");
                        return;
                    }
                    Logger.warn("AccessoryEventManager", "isWirelessChargingPollingStatus is true");
                    // The permit is only raised here; a connect never lowers it.
                    if (BleEventPermissionUtil.isWirelessChargerAllowed(self.mContext)) {
                        Logger.warn("AccessoryEventManager", "BleWirelessCharger is true(BLE_EVENT_PERMITTED is set)");
                        self.bleEventPermit = BleEventPermitState.BLE_EVENT_PERMITTED;
                    }
                    self.powerState = PowerConnectState.POWER_CONNECTED;
                    EventDelegatorUtil.available = true;
                    DeviceUtils.startScanToSmartThings(self.mContext);
                    // The cancel job is scheduled only when the availability check passes and the
                    // screen is off.
                    if (DeviceUtils.isSmartThingsAvailable(self.mContext)) {
                        if (!DeviceInfo2.isScreenOn(self.mContext, self.mLogUtil)) {
                            Logger.verbose("AccessoryEventManager", "Start Beacon Manager Control Service");
                            BleScanCancelScheduler.scheduleCancelJob(self.mContext);
                        }
                    }
                    // A transmitter ID other than -1 starts polling. Otherwise the scan-flag
                    // fallback below is tried.
                    if (BleEventPermissionUtil.readWirelessTxId() != -1) {
                        final Context mContext = self.mContext;
                        ChargingPoller poller = self.new ChargingPoller();
                        // Re-reads the transmitter ID about every 300 ms for up to 7 s, which is
                        // roughly 23 ticks. onFinish is empty, so if no deciding ID arrives,
                        // polling simply stops.
                        poller.timer = new CountDownTimer(7000L, 300L) {
                            @Override
                            public void onTick(long millisUntilFinished) {
                                // The timer is cancelled on the next tick once the context is
                                // restricted or the permit has become NOT_PERMITTED.
                                if (mContext.isRestricted()) {
                                    Logger.verbose("AccessoryEventManager", "Context is restricted. so, cancel timer");
                                    cancel();
                                    return;
                                }
                                if (self.bleEventPermit == BleEventPermitState.BLE_EVENT_NOT_PERMITTED) {
                                    Logger.verbose("AccessoryEventManager", "permitStatus is BLE_EVENT_NOT_PERMITTED. so, cancel timer");
                                    cancel();
                                    return;
                                }
                                int txId = BleEventPermissionUtil.readWirelessTxId();
                                // For ID 239, if background activity is blocked, the error dialog
                                // opens once per connection and polling stops. Otherwise a pool
                                // thread starts the BLE scan service when permissions are held, or
                                // logs when they are not, and polling stops.
                                if (txId == 239) {
                                    if (DeviceInfo2.isBackgroundActivityBlocked(mContext)) {
                                        if (!self.permissionPrompted) {
                                            self.permissionPrompted = true;
                                            mContext.startActivity(IntentFactory.createErrorDialogIntent(mContext));
                                        }
                                        cancel();
                                        return;
                                    } else {
                                        ThreadPool.ExecutorProvider.getInstance().getExecutor().execute(() -> {
                                            if (DeviceUtils.isSmartThingsAvailable(mContext)) {
                                                if (BleAdvertiseUtil.hasBlePermissions(mContext)) {
                                                    BleAdvertiseUtil.startBleScanService(mContext);
                                                }
                                            } else if (BleAdvertiseUtil.hasBlePermissions(mContext)) {
                                                BleAdvertiseUtil.startBleScanService(mContext);
                                            } else {
                                                Logger.warn("AccessoryEventManager", "Don't have permission and user denied permission.");
                                            }
                                        });
                                    }
                                    cancel();
                                } else if (txId == -1 || txId == -2) {
                                    cancel();
                                }
                            }

                            @Override
                            public void onFinish() {
                            }
                        };
                        poller.timer.start();
                    } else if (self.hasScanWithoutTxId(self.mContext) && !DeviceInfo2.isBackgroundActivityBlocked(self.mContext)) {
                        ThreadPool.ExecutorProvider.getInstance().getExecutor().execute(() -> self.requestChargingPermission());
                    }
                    break;
                // Resets the connection state so the next connect starts fresh, which also allows
                // the error dialog to open again.
                case 1:
                    Logger.warn("AccessoryEventManager", "handleMessage MSG_POWER_DISCONNECTED");
                    self.powerState = PowerConnectState.POWER_DISCONNECTED;
                    self.bleEventPermit = BleEventPermitState.BLE_EVENT_NOT_SET;
                    self.permissionPrompted = false;
                    // The detach goes out on a pool thread. If the pool or executor is null it is
                    // not sent, and pendingData stays for a later disconnect.
                    ThreadPool pool = ThreadPool.ExecutorProvider.getInstance();
                    if (pool != null) {
                        ExecutorService executor = pool.getExecutor();
                        if (executor != null) {
                            executor.execute(() -> self.sendPendingDetach());
                        }
                        break;
                    }
                    break;
            }
        }
    }

    /**
     * Holds only the timer. A new instance is made for each connect and no reference is kept, so
     * that timer can be cancelled only from its own onTick.
     */
    public final class ChargingPoller {
        CountDownTimer timer;

    }

    public enum AccessoryType {
        BLE_ACC_TYPE,
        NFCB_ACC_TYPE
    }

    public enum BleEventPermitState {
        BLE_EVENT_NOT_SET,
        BLE_EVENT_NOT_PERMITTED,
        BLE_EVENT_PERMITTED
    }

    public enum PowerConnectState {
        POWER_CONNECTED,
        POWER_DISCONNECTED
    }
}
