/*
 * Runs a foreground Android service that authenticates a BLE accessory found in a scan, saves its
 * address and passes its data to the accessory event manager. onStartCommand reads the scan result
 * and the friends id from the scan record. For a watch wireless charger, the device id must first
 * match wearable info from WatchManager; any other accessory must pass a shared BLE event permit
 * gate. initConnection then links a transport, a protocol channel and an AuthenticateController
 * and connects on a pool thread. An accessory that is already set up and bonded skips the
 * handshake and is rebuilt from its database row, waiting for unlock or trust while the screen is
 * locked; otherwise the handshake result arrives through authenticatorCallback, and results end in
 * finish(int), which dispatches the event only on success.
 */
package com.samsung.android.mateagent.interact.authenticator;

import android.app.Notification;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanResult;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;
import android.text.TextUtils;

import com.samsung.android.appinstall.TrustManagerHelper;
import com.samsung.android.mateagent.R;
import com.samsung.android.mateagent.common.notification.NotificationHelper2;
import com.samsung.android.mateagent.common.util.BleAdvertiseUtil;
import com.samsung.android.mateagent.common.util.DeviceUtils;
import com.samsung.android.mateagent.common.util.ScreenUtil;
import com.samsung.android.mateagent.common.util.TrustManagerUtil;
import com.samsung.android.mateagent.common.util.WakeLockUtil;
import com.samsung.android.mateagent.contentLoading.watch.WatchManager;
import com.samsung.android.mateagent.dbaccess.DbManagerProvider;
import com.samsung.android.mateagent.interact.charger.BleScanCancelScheduler;
import com.samsung.android.mateagent.interact.common.InteractConstants.AccType;
import com.samsung.android.mateagent.interact.common.InteractConstants.AuthenticatorType;
import com.samsung.android.mateagent.interact.common.InteractConstants.ProtocolType;
import com.samsung.android.mateagent.interact.connector.BleBondChecker;
import com.samsung.android.mateagent.interact.connector.BleDeviceConnector;
import com.samsung.android.mateagent.interact.connector.BleFSM;
import com.samsung.android.mateagent.interact.eventmanager.AccessoryEventManager;
import com.samsung.android.mateagent.interact.eventmanager.AccessoryEventManager.AccessoryType;
import com.samsung.android.mateagent.interact.eventmanager.AccessoryEventManager.BleEventPermitState;
import com.samsung.android.mateagent.interact.protocol.SimpleProtocol;
import com.samsung.android.mateagent.interact.protocol.UvdmProtocol;
import com.samsung.android.mateagent.model.beans.AccessoryData;
import com.samsung.android.mateagent.scheduled.JobIdleMonitor;
import com.samsung.android.mateagent.eventdelegate.EventDelegatorUtil;
import com.samsung.android.mateagent.threadpool.ThreadPool.ExecutorProvider;
import com.samsung.android.matecommon.data.MateData;
import com.samsung.android.matecommon.library.util.Logger;
import com.samsung.android.matecommon.library.util.Logger2;
import com.samsung.android.matecommon.library.util.StringUtil;
import com.samsung.android.matecommon.logging.EventLogger;
import com.samsung.android.matecommon.model.database.AccessoryColumns;
import com.samsung.android.matecommon.model.database.DatabaseManager;

import java.nio.ByteBuffer;
import java.util.Locale;
import java.util.Objects;

public class AuthenticatorService extends Service {
    private static final String TAG = "AuthenticatorService";

    /**
     * One logger instance is passed to each collaborator built in initConnection, so they all log
     * through it.
     */
    Logger mLogUtil = new Logger();
    /**
     * Set in onCreate, which the platform runs before onStartCommand, so the callbacks read it
     * after it has been set.
     */
    DatabaseManager dbManager;

    /**
     * Set in initConnection for the BLE accessory type; later steps query its bond state, start
     * bonding through it and call its finish.
     */
    BleBondChecker bleBondChecker;
    private com.samsung.android.mateagent.interact.connection.Transport deviceConnector;
    private com.samsung.android.mateagent.interact.connection.Channel protocolInterface;
    private AuthenticateController authenticateController;

    private WatchManager watchManager;

    /**
     * Static, so one slot is shared by all instances; stopSmartLockTimer interrupts and clears
     * whichever thread is stored.
     */
    private static Thread smartLockThread;

    /**
     * Taken from the start intent; its device address is the key for the database lookups by BLE
     * address.
     */
    ScanResult scanResult;
    /**
     * Set by handleAuthenticatorSuccess once accessory data exists. finish(int) dispatches the
     * event only when this is true and the state is 100, and bleEventCallback ends the run on its
     * events only after it is true.
     */
    private boolean isAuthSucceeded;
    /**
     * Set by finish(int), so a second failure report after the first skips the failure branch.
     */
    private boolean isFinished;
    private AccessoryData mAccessoryData;
    /**
     * Read from the start intent; together with a registered init activity it makes the permit
     * gate refuse the request.
     */
    private boolean isFromSTApp;

    /**
     * Extracted from the raw scan record; null or short arrays are caught by length checks before
     * each read.
     */
    private byte[] friendsId;
    /**
     * Positions inside friendsId: byte 9 holds the device id length and the id bytes start at 11.
     * onStartCommand reads the service id selector at idOffset - 9, which is index 2.
     */
    private final int lengthOffset = 9;
    private final int typeOffset = lengthOffset + 1;
    private final int idOffset = typeOffset + 1;

    /**
     * Receives connection results from the transport created in initConnection.
     */
    private com.samsung.android.mateagent.interact.connection.StateListener connectorCallback =
            new com.samsung.android.mateagent.interact.connection.StateListener() {

                @Override
                public void onStateChanged(int state) {
                    mLogUtil.debug(TAG, "ConnectorCallback onConnected : %d", 100);
                    // The same logic runs for any reported state value. Activation is checked in
                    // the database by BLE address and the bond through BleBondChecker; both must
                    // hold to skip the handshake.
                    boolean isSetupCompleted = dbManager.isActivatedAccessoryByBleAddr(scanResult.getDevice().getAddress());
                    boolean isBondedCompleted = bleBondChecker.isBonded();
                    mLogUtil.info(TAG, "isSetupCompleted = " + isSetupCompleted + ", isBondedCompleted = " + isBondedCompleted);

                    if (isSetupCompleted && isBondedCompleted) {
                        // While the device is locked, success waits for a trust change that
                        // reports enabled or for the polling thread below, whichever comes first.
                        if (ScreenUtil.isDeviceLocked(getApplicationContext())) {
                            mLogUtil.debug(TAG, "inKeyguardRestrictedInputMode is true");
                            final TrustManagerUtil mTrustMgrUtil = TrustManagerUtil.SingletonHolder.INSTANCE;

                            /** call back object for listening event of trust manager **/
                            TrustManagerUtil.TrustListener mTrustListener = new TrustManagerUtil.TrustListener() {
                                @Override
                                public void onTrustChanged(boolean enabled) {
                                    mLogUtil.info(TAG, "handleSmartLockMode : onTrustChanged.enabled = " + enabled);
                                    // Both conditions are checked again because the database and
                                    // bond state can change between registration and the trust
                                    // event.
                                    boolean isSetupCompleted = dbManager.isActivatedAccessoryByBleAddr(scanResult.getDevice().getAddress());
                                    boolean isBondedCompleted = bleBondChecker.isBonded();
                                    mLogUtil.info(TAG, "isSetupCompleted = " + isSetupCompleted + ", isBondedCompleted = " + isBondedCompleted);

                                    // A trust change that reports disabled, or that arrives before
                                    // setup and bonding hold, leaves the listener registered so a
                                    // later change can still complete the run.
                                    if (isSetupCompleted && isBondedCompleted && enabled) {
                                        makeAccessoryDataFromDb();
                                        handleAuthenticatorSuccess();
                                        // Interrupting the polling thread keeps it from calling
                                        // handleAuthenticatorSuccess a second time.
                                        stopSmartLockTimer();
                                        mTrustMgrUtil.unregisterTrustListener(this);
                                    }
                                }

                                @Override
                                public void onTrustError(CharSequence message) {
                                    mLogUtil.info(TAG, "handleSmartLockMode : onTrustError.message = " + message);
                                    // On a trust error the listener and the polling thread are
                                    // both dropped, so neither of these paths completes the run.
                                    stopSmartLockTimer();
                                    mTrustMgrUtil.unregisterTrustListener(this);
                                }
                            };

                            /** start listening event of trust manager **/
                            if (mTrustMgrUtil.trustManager == null) {
                                mLogUtil.error("TrustManagerUtil", "mTrustMgrObj is null");
                            } else {
                                mTrustMgrUtil.listeners.add(mTrustListener);
                                if (mTrustMgrUtil.registeredListener == null) {
                                    mLogUtil.debug("TrustManagerUtil", "TrustManager.registerTrustListener is called");
                                    mTrustMgrUtil.registeredListener = TrustManagerHelper.registerTrustListener(
                                            mTrustMgrUtil.trustManager, mTrustMgrUtil.callbackHandler);
                                }
                            }
                            // The polling thread starts even when no TrustManager exists, so the
                            // run can still complete after unlock or timeout.
                            smartLockThread = new Thread(() -> handleSmartLockMode(mTrustMgrUtil, mTrustListener));
                            smartLockThread.start();
                        } else {
                            mLogUtil.debug(TAG, "inKeyguardRestrictedInputMode is false");
                            // Unlocked: data is rebuilt from the database and success is handled
                            // at once, with no handshake.
                            makeAccessoryDataFromDb();
                            handleAuthenticatorSuccess();
                        }
                    } else {
                        mLogUtil.info(TAG, "requestAuthenticate is called");
                        // Not activated or not bonded: the controller runs the handshake over the
                        // channel and reports through authenticatorCallback.
                        authenticateController.requestAuthenticate();
                    }
                }

                @Override
                public void onErrorChanged(int error) {
                    mLogUtil.debug(TAG, "ConnectorCallback onDisconnected : %d", new Integer(error));
                    // The error code is passed on so finish(int) can take its failure branch.
                    finish(error);
                }
            };

    /**
     * Receives bond and ACL events from the BleBondChecker created in initConnection.
     */
    private com.samsung.android.mateagent.interact.connection.MessageListener bleEventCallback =
            new com.samsung.android.mateagent.interact.connection.MessageListener() {

                @Override
                public void onMessage(String action, int bondState) {
                    mLogUtil.debug(TAG, "BleEventCallback onEvent : event = %s, status = %s", action, bondState);
                    switch (action) {

                        case BluetoothDevice.ACTION_ACL_DISCONNECTED:
                            // An ACL disconnect stops the service directly, without finish(int),
                            // so no accessory event is dispatched and isFinished stays unchanged.
                            stopForeground(true);
                            WakeLockUtil.releaseCpuWakeLock();
                            stopSelf();
                            break;

                        default:
                            // Any other event ends the run with state 100 once authentication has
                            // succeeded; before that it is only logged.
                            if (isAuthSucceeded) {
                                mLogUtil.debug(TAG, "ConnectorCallback onDisconnected, mIsAuthSucceeded", isAuthSucceeded);
                                finish(100);
                            }
                            else {
                                mLogUtil.debug(TAG, "ConnectorCallback onDisconnected, mIsBleBonded will be true");
                            }
                    }
                }
            };

    /**
     * Handed to the AuthenticateController, which reports the handshake result here.
     */
    AuthenticatorCallback authenticatorCallback = new AuthenticatorCallback() {

        @Override
        public void onSuccess(byte[] data, int firmwareVersion) {
            mLogUtil.debug(TAG, "mAuthenticatorCallback onSuccess");

            mLogUtil.debug(TAG, "makeAccessoryData");
            // Only the first 22 bytes of the payload are used, and any extra bytes are dropped. A
            // shorter or null payload skips building mAccessoryData. handleAuthenticatorSuccess
            // then logs the null, resets the connection and finishes with an error.
            if (data != null && data.length >= 22) {
                // Prefix the 22-byte payload with its length
                byte[] writeData = new byte[23];
                writeData[0] = 22;
                System.arraycopy(data, 0, writeData, 1, 22);
                mLogUtil.verbose(TAG, "uriData %s:%d", Logger.mask(StringUtil.bytesToHex(writeData)), writeData.length);
                mLogUtil.verbose(TAG, "firmware version %d", firmwareVersion);

                // The firmware version goes in as four big-endian bytes, e.g. 0x01020304 becomes
                // {1, 2, 3, 4}, and the current time is the third argument.
                MateData mateData = MateData.parse(writeData, ByteBuffer.allocate(4)
                        .putInt(firmwareVersion).array(), System.currentTimeMillis());

                // The data is kept only when it parses and carries a valid service id; otherwise
                // mAccessoryData keeps its previous value.
                if (mateData != null && MateData.isValidServiceId(mateData.mServiceId)) {
                    EventLogger.getLogger(getApplicationContext());
                    getBaseContext();

                    EventLogger.getLogger(getApplicationContext());
                    EventLogger.getLogger(getApplicationContext());
                    mAccessoryData = new AccessoryData.AccessoryDataBuilder()
                            .applyAccessory(mateData)
                            .authenticated(true)
                            .firmwareVersion(firmwareVersion)
                            .setScanResult(scanResult)
                            .build();
                }
                else {
                    mLogUtil.error(TAG, "invalid format");
                }
            } else {
                mLogUtil.error(TAG, "Invalid mFriendsId");
            }
            handleAuthenticatorSuccess();
        }

        @Override
        public void onError(int error) {
            mLogUtil.error(TAG, "Authenticator Error : %d", new Integer(error));
            // The connector is reset before finish, so a handshake error also tears down the link.
            deviceConnector.reset();
            finish(error);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mLogUtil.debug(TAG, "onCreate");

        boolean isWLInitialized = false;
        // The wake lock lives in a static field of WakeLockUtil, so a lock still held from an
        // earlier run is reused rather than acquired again.
        if (WakeLockUtil.cpuWakeLock != null && WakeLockUtil.cpuWakeLock.isHeld()) {
            Logger2.info("WakeLockUtil", "Already wake lock acquired");
        } else {
            Logger2.info("WakeLockUtil", "Acquire cpu wake lock");
            if (WakeLockUtil.cpuWakeLock == null) {
                // CPU wake lock
                PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
                if (powerManager == null) {
                    Logger2.error("WakeLockUtil", "failed to get power manager");
                } else {
                    WakeLockUtil.cpuWakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "WakeLockUtil");
                    if (WakeLockUtil.cpuWakeLock != null) isWLInitialized = true;
                }
            } else {
                isWLInitialized = true;
            }

            if (isWLInitialized) {
                // The 60000 ms timeout makes the platform release the lock after one minute, even
                // if finish never runs.
                WakeLockUtil.cpuWakeLock.acquire(60000);
            }
        }

        final String message = getString(R.string.ble_accessory_certification_in_progress);
        Notification notification = NotificationHelper2.buildForegroundServiceNotification(this, message);
        // The service enters the foreground in onCreate, before any BLE work starts; finish
        // removes the notification again.
        startForeground(-399219230, notification);

        dbManager = DbManagerProvider.getDbManager(this);
    }


    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        mLogUtil.info(TAG, "onStartCommand");

        // The extras are read without null checks, so the start intent must carry a ScanResult
        // under accessoryExtraData.
        scanResult = intent.getParcelableExtra("accessoryExtraData");
        isFromSTApp = intent.getBooleanExtra("isFromSTApp",false);
        friendsId = BleAdvertiseUtil.extractFriendsId(scanResult.getScanRecord().getBytes());

        int serviceId = 0;
        // The array must be longer than 2 so that index 2 exists; with a null or shorter friends
        // id, serviceId stays 0 and the type is looked up for 0.
        if (friendsId != null && friendsId.length > idOffset - 9) {
            mLogUtil.info(TAG, "friendsId = " + Logger.mask(StringUtil.bytesToHex(friendsId)));
            serviceId = MateData.extractServiceId(friendsId[idOffset-9], friendsId);
        }
        else {
            mLogUtil.error(TAG, "getServiceId () Friends id is wrong");
        }

        // Only accessory type 40 takes the watch path.
        boolean isWatchWirelessCharger = MateData.getAccessoryType(serviceId) == 40;
        mLogUtil.debug(TAG, "isWatchWirelessCharger : " + isWatchWirelessCharger);

        if (isWatchWirelessCharger) {
            // On the watch path initConnection runs later, from onWatchApiResult, and only once
            // the device id matches.
            if (!processWatchAccessory(intent)) {
                mLogUtil.error(TAG, "processWatchAccessory is failed");
                finish();
                return START_NOT_STICKY;
            }
        } else {
            AccessoryEventManager eventManager = AccessoryEventManager.AccessoryEventManagerHolder.INSTANCE;

            BleEventPermitState permitStatus = eventManager.bleEventPermit;
            mLogUtil.debug(TAG, "KEY_BLE_EVENT_CAN_PERMIT permitStatus = " + permitStatus.toString());

            boolean hasGranted = false;
            boolean isBleInitActivityVisible = JobIdleMonitor.isRegistered();
            mLogUtil.debug(TAG, "AgentApp.isBleInitActivityVisible() = " + isBleInitActivityVisible);
            mLogUtil.debug(TAG, "AgentApp.isUnionPowerBroadcastFeatureSupported() = " + EventDelegatorUtil.available);

            // The permit gate applies only when EventDelegatorUtil.available is true; otherwise
            // every request is granted.
            if (EventDelegatorUtil.available) {
                // Example: with state BLE_EVENT_NOT_SET and no registered init activity, the
                // request is granted and the shared state becomes BLE_EVENT_NOT_PERMITTED, so a
                // later start that reads it before it changes again is refused.
                if (permitStatus == BleEventPermitState.BLE_EVENT_NOT_PERMITTED) {
                    hasGranted = false;
                } else if (isBleInitActivityVisible && isFromSTApp) {
                    hasGranted = false;
                } else {
                    if (permitStatus == BleEventPermitState.BLE_EVENT_NOT_SET ||
                            permitStatus == BleEventPermitState.BLE_EVENT_PERMITTED) {
                        eventManager.bleEventPermit = BleEventPermitState.BLE_EVENT_NOT_PERMITTED;
                    }
                    hasGranted = true;
                }
            } else {
                hasGranted = true;
            }

            if (!hasGranted) {
                mLogUtil.info(TAG, "Not granted(Ble event)");
                mLogUtil.error(TAG, "Event is not granted");
                finish();
                return START_NOT_STICKY;
            }
            mLogUtil.info(TAG, "Granted");
            initConnection(intent);
        }
        // START_NOT_STICKY keeps the system from restarting the service with a null intent after
        // it is killed.
        return START_NOT_STICKY;
    }

    /**
     * Builds the transport, channel and controller from the intent's string extras, then starts
     * the connection. valueOf throws on a null or unknown name, and the catch turns that into
     * finish(-1).
     */
    private void initConnection(Intent intent) {
        final String accType = intent.getStringExtra("accType");
        final String protocolType = intent.getStringExtra("protocolType");
        final String authenticatorType = intent.getStringExtra("authenticatorType");

        try {
            mLogUtil.debug(TAG, "init. (%s,%s,%s)",
                    new Object[]{accType, protocolType, authenticatorType});

            final Context appContext = getApplicationContext();
            mLogUtil.debug(TAG, "SmartThingsUtil.stopScanToSmartThings is called");
            // SmartThings scanning is stopped, and its scheduled cancel job dropped, before this
            // service opens its own connection.
            DeviceUtils.stopScanToSmartThings(appContext);
            if (DeviceUtils.isSmartThingsAvailable(appContext)) {
                BleScanCancelScheduler.cancelScheduledJob(appContext);
            }

            switch (AccType.valueOf(accType)) {
                case BLE:
                    bleBondChecker = new BleBondChecker(this,
                            BluetoothAdapter.getDefaultAdapter(), scanResult.getDevice(),
                            bleEventCallback, mLogUtil);
                    deviceConnector = new BleDeviceConnector(this,
                            BluetoothAdapter.getDefaultAdapter(), new BleFSM(), intent,
                            EventLogger.getLogger(getApplicationContext()), bleBondChecker, dbManager, mLogUtil);

                    // connectorCallback receives the connect result that drives the rest of the
                    // flow.
                    deviceConnector.setStateListener(connectorCallback);
                    break;

                default:
                    mLogUtil.error(TAG, "Undefined acc type");
                    deviceConnector = null;
            }

            if (deviceConnector == null || bleBondChecker == null) {
                mLogUtil.error(TAG, "Failed to initiate. mDeviceConnector or mBleBondChecker is null ");
                finish(-1);
            }

            // The database row decides whether an existing bond is kept: if no row is found, or
            // isSetupWizardActive returns false, a bonded device is unbonded.
            AccessoryColumns accessoryItem = dbManager.getAccessoryByBleAddr(
                    scanResult.getDevice().getAddress());
            boolean isSetupCompleted = false;

            if (accessoryItem != null) {
                isSetupCompleted = dbManager.isSetupWizardActive(accessoryItem.mServiceId, accessoryItem.mSerialNumber);
                mLogUtil.info(TAG, "isSetupCompleted = " + isSetupCompleted);
            }

            if (!isSetupCompleted && bleBondChecker.isBonded()) {
                BluetoothDevice device = scanResult.getDevice();
                if (device != null) {
                    mLogUtil.info(TAG, "Remove the bonding if setup is not completed");
                    stubs.SemMethods.run(device, "semRemoveBond");
                }
            }

            switch (ProtocolType.valueOf(protocolType)) {
                case UVDM:
                    protocolInterface = new UvdmProtocol(mLogUtil);
                    break;

                case SIMPLE:
                    protocolInterface = new SimpleProtocol(mLogUtil);
                    break;

                default:
                    mLogUtil.error(TAG, "Undefined protocol type");
                    protocolInterface = null;
            }

            if (protocolInterface == null) {
                mLogUtil.error(TAG, "Failed to initiate. mProtocolInterface is null ");
                finish(-1);
            }

            if (deviceConnector != null) {
                // Create AuthenticateController
                switch (AuthenticatorType.valueOf(authenticatorType)) {
                    case AuthenticateTypeB:
                        // The secret key, challenge and response come from the connector, so the
                        // connector must already exist.
                        TypeBAuthenticationData authenticationData = new TypeBAuthenticationData(
                                deviceConnector.getSecretKey(),
                                deviceConnector.getChallenge(),
                                deviceConnector.getResponse(),
                                mLogUtil);

                        authenticateController =
                                new AuthenticateControllerImpl.Builder(mLogUtil)
                                        .setDataInterface(protocolInterface)
                                        .setAuthCallback(authenticatorCallback)
                                        .setAuthenticationData(authenticationData)
                                        .build();
                        break;

                    default:
                        mLogUtil.error(TAG, "Undefined protocol type");
                        authenticateController = null;
                }
            }

            if (authenticateController == null) {
                mLogUtil.error(TAG, "Failed to initiate. mAuthenticateController is nul");
                finish(-1);
            }

            // The links are set in both directions before connecting: the connector hands data to
            // the channel, and the channel sends through the connector and passes received data to
            // the controller.
            deviceConnector.setChannel(protocolInterface);
            protocolInterface.setTransport(deviceConnector);
            protocolInterface.setDataListener(authenticateController);
            EventLogger.getLogger(getApplicationContext());
            EventLogger.getLogger(getApplicationContext());
            EventLogger.getLogger(getApplicationContext());

            // Connecting runs on a pool thread, so onStartCommand returns without waiting; results
            // come back through connectorCallback.
            ExecutorProvider.getInstance().getExecutor().execute(() -> connectDevice());
        } catch (Exception e) {
            mLogUtil.error(TAG, "Exception is occurred");
            finish(-1);
        }
    }

    private void connectDevice(){
        deviceConnector.connect();
    }

    /**
     * Returns true once the request is sent, not when it succeeds. The result reaches
     * onWatchApiResult through the bind callback, which also carries the start intent for
     * initConnection.
     */
    private boolean processWatchAccessory(Intent intent) {
        watchManager = new WatchManager(this);
        // Without a watch app service the method returns false, and onStartCommand stops the
        // service.
        if (watchManager.findWatchAppService() == null) {
            mLogUtil.info(TAG, "Watch component is null");
            return false;
        }

        watchManager.bind((api, result, bundle) -> { onWatchApiResult(intent, api, result, bundle); });

        Bundle params = new Bundle();
        // Request code 2008 is sent with the request and checked in onWatchApiResult, so only the
        // reply to this request can start the connection.
        params.putInt("WATCH_API_REQUEST_PARAM_REQUEST_CODE", 2008);
        watchManager.sendRequest(WatchManager.WatchApi.GET_WEARABLE_INFO, params);

        return true;
    }

    private void onWatchApiResult(Intent intent, WatchManager.WatchApi api, boolean result, Bundle bundle) {
        // Results for other APIs are ignored.
        if (api == WatchManager.WatchApi.GET_WEARABLE_INFO) {
            if (result) {
                final int requestCode = bundle.getInt("WATCH_API_REQUEST_PARAM_REQUEST_CODE");
                // The info is lowercased like the device id, so the comparison ignores case; a
                // missing value becomes an empty string and fails the match.
                String wearableInfo = bundle.getString("WATCH_API_RESULT_PARAM_WEARABLE_INFO", "").toLowerCase();
                mLogUtil.debug(TAG, String.format(Locale.getDefault(), "Wearable Info - Request code : [%d], Result : [%s]", requestCode, wearableInfo));

                if (requestCode == 2008) {
                    String deviceId = null;
                    // Guard example: a length byte of 3 needs at least 14 bytes, so that indexes
                    // 11, 12 and 13 exist.
                    if (friendsId != null && friendsId.length > idOffset
                            && idOffset + friendsId[lengthOffset] <= friendsId.length) {
                        // Device id bytes follow the length byte, formatted as colon-separated hex
                        int length = friendsId[lengthOffset];
                        StringBuilder builder = new StringBuilder();
                        // The first id byte is appended without a colon and the loop adds the
                        // rest; e.g. bytes 0xaa, 0xbb, 0xcc give aa:bb:cc.
                        builder.append(String.format("%02x", friendsId[idOffset]));
                        for (int i = 1; i < length; i++) {
                            builder.append(String.format(":%02x", friendsId[idOffset + i]));
                        }
                        deviceId = builder.toString();
                    } else {
                        mLogUtil.error(TAG, "getDeviceIdFromScanRecord () Friends id is wrong");
                    }
                    final String deviceIdLower = deviceId != null ? deviceId.toLowerCase() : null;
                    if (!TextUtils.isEmpty(wearableInfo) && !TextUtils.isEmpty(deviceIdLower)) {
                        // The match is a substring test, so the id only has to appear somewhere in
                        // the wearable info text.
                        if (wearableInfo.contains(deviceIdLower)) {
                            mLogUtil.info(TAG, "device id is matched");
                            EventLogger.getLogger(getApplicationContext()).log("AuthenticatorService: device id is matched");
                            initConnection(intent);
                            return;
                        }
                    }
                }
                // Reached for a wrong request code, a missing id or info, or no match; the service
                // then stops.
                mLogUtil.error(TAG, "device id is not matched");
                EventLogger.getLogger(getApplicationContext()).log("AuthenticatorService: device id is not matched");
                finish();
            } else {
                mLogUtil.error(TAG, "GET_WEARABLE_INFO is failed");
                finish();
            }
        }
    }

    /**
     * Rebuilds mAccessoryData from the stored row for the scanned address instead of from a
     * handshake. Without a row it returns early and mAccessoryData keeps its earlier value, which
     * handleAuthenticatorSuccess then checks for null.
     */
    void makeAccessoryDataFromDb() {
        mLogUtil.info(TAG, "makeAccessoryDataFromDB");

        if (scanResult.getDevice() != null) {
            String bleDeviceAddr = scanResult.getDevice().getAddress();
            AccessoryColumns columnsAccessory = dbManager.getAccessoryByBleAddr(bleDeviceAddr);

            if (columnsAccessory == null) {
                mLogUtil.error(TAG, "columnsAccessory is null");
                return;
            }

            int accessoryType = dbManager.getServiceType(columnsAccessory.mServiceId);

            EventLogger.getLogger(getApplicationContext());
            getBaseContext();

            EventLogger.getLogger(getApplicationContext());
            EventLogger.getLogger(getApplicationContext());

            // The raw data is rebuilt from the type, service id and serial. It is set on the
            // builder's internal state together with its length, which is 0 when buildData returns
            // null.
            byte[] uriData = MateData.buildData(accessoryType, columnsAccessory.mServiceId, columnsAccessory.mSerialNumber);

            AccessoryData.AccessoryDataBuilder builder = new AccessoryData.AccessoryDataBuilder();
            AccessoryData.InternalState.setData(builder.internalState, uriData);
            AccessoryData.InternalState.setDataLength(builder.internalState, uriData != null ? uriData.length : 0);
            mAccessoryData = builder
                    .setServiceId(columnsAccessory.mServiceId)
                    .setServiceType(accessoryType)
                    .setSerialNumber(columnsAccessory.mSerialNumber)
                    .accessoryName(dbManager.getServiceName(columnsAccessory.mServiceId))
                    .firmwareVersion(Integer.parseInt(columnsAccessory.firmwareVersion))
                    .authenticated(true)
                    .setScanResult(scanResult)
                    .build();
        }
    }

    /**
     * Interrupting wakes the polling thread from its sleep, and clearing the field lets a later
     * run store a new thread. When the polling thread calls this on itself, it only sets its own
     * interrupt flag, and the break right after ends the loop.
     */
    static void stopSmartLockTimer() {
        if (smartLockThread != null) {
            smartLockThread.interrupt();
            smartLockThread = null;
        }
    }

    /**
     * Polls the lock state every 200 ms. Unlock or 7000 ms, whichever comes first, completes the
     * run, even if the device is still locked. sum grows before each sleep, so the 35th wake-up
     * reaches 7000 and falls through.
     */
    private void handleSmartLockMode(TrustManagerUtil mTrustMgrUtil, TrustManagerUtil.TrustListener mTrustListener) {
        mLogUtil.debug(TAG, "handleSmartLockMode : Thread.run() is triggered");

        final int TIMEOUT = 7000;
        final int INTERWAVE = 200;
        int sum = 0;

        while (true) {
            sum += INTERWAVE;
            try {
                Thread.sleep(INTERWAVE);
                mLogUtil.debug(TAG, "handleSmartLockMode : Thread.sleep(" + INTERWAVE + ")");

                if (!ScreenUtil.isDeviceLocked(getApplicationContext())) {
                    mLogUtil.info(TAG, "handleSmartLockMode : inKeyguardRestrictedInputMode is released");
                } else if (sum < TIMEOUT) {
                    continue;
                }

                makeAccessoryDataFromDb();
                handleAuthenticatorSuccess();
                mTrustMgrUtil.unregisterTrustListener(mTrustListener);
                stopSmartLockTimer();

                break;
            } catch(InterruptedException ex) {
                mLogUtil.info(TAG, "handleSmartLockMode : mSmartLockTimerThread is finished");
                break;
            }
        }
    }

    /**
     * Shared end point of the handshake, the unlocked case, trust changes and the polling thread.
     */
    void handleAuthenticatorSuccess() {

        mLogUtil.debug(TAG, "handleAuthenticatorSuccess is called");
        // Null data means neither the handshake nor the database gave a usable accessory, so the
        // link is reset and the run fails with -1.
        if (mAccessoryData == null) {
            mLogUtil.error(TAG, "mAccessoryData is null");
            deviceConnector.reset();
            finish(-1);
            return;
        }

        EventLogger.getLogger(getApplicationContext());
        getBaseContext();

        EventLogger.getLogger(getApplicationContext());
        EventLogger.getLogger(getApplicationContext());

        // The flag is set before disconnecting, so any later event reaching bleEventCallback ends
        // the run through finish(100).
        isAuthSucceeded = true;
        deviceConnector.disconnect();
        // Saving is posted to the main looper because callers include the polling thread.
        new Handler(Looper.getMainLooper()).post(() -> saveBleDeviceAddress());
    }

    /**
     * Runs on the main thread. When the setup wizard is active for the accessory's service id and
     * serial, it stores the BLE address in that row, then either bonds or finishes; otherwise it
     * finishes with 100.
     */
    private void saveBleDeviceAddress() {
        if (dbManager.isSetupWizardActive(AccessoryData.InternalState.getServiceId(mAccessoryData.internalState),
                AccessoryData.InternalState.getSerialNumber(mAccessoryData.internalState))) {
            DatabaseManager dbManager = this.dbManager;
            String serialNumber = AccessoryData.InternalState.getSerialNumber(mAccessoryData.internalState);
            String bleDeviceAddress = scanResult.getDevice().getAddress();

            Logger2.info("DbMgr", "setBleDeviceAddr address = " + bleDeviceAddress);
            ContentValues cv = new ContentValues();
            cv.put("ble_device_addr", bleDeviceAddress);

            // The row is found by serial number; a result of -1 or lower skips the update.
            long rowId = dbManager.findAccessoryRowId(dbManager.mDbWrite, serialNumber);
            if (rowId > -1L &&
                    !dbManager.updateRow(dbManager.mDbWrite, "accessory",
                    "_id", rowId, cv)) {
                Logger2.error("DbMgr", "setBleDeviceAddr: failed to update table");
            }

            // Bonding starts only for an unbonded accessory whose service id isSpecialId accepts;
            // all others finish here.
            if (!bleBondChecker.isBonded() &&
                    MateData.isSpecialId(AccessoryData.InternalState.getServiceId(mAccessoryData.internalState))) {
                if (!this.bleBondChecker.bluetoothAdapter.isEnabled()) {
                    mLogUtil.debug("BleBondChecker", "change to enable bt ");
                    // After turning Bluetooth on, the method returns without bonding or finishing,
                    // so the service stays up until a later event ends it.
                    this.bleBondChecker.bluetoothAdapter.enable();
                    return;
                }
                // createBond does not finish the run; a later event delivered to bleEventCallback
                // calls finish(100), because isAuthSucceeded is already set.
                this.bleBondChecker.createBond();
            } else {
                finish(100);
            }
        } else {
            finish(100);
        }
    }

    /**
     * Stops without dispatching anything: removes the foreground notification, releases the shared
     * wake lock and stops the service.
     */
    private void finish() {
        mLogUtil.debug(TAG, "finish : stop service");
        stopForeground(true);
        WakeLockUtil.releaseCpuWakeLock();
        stopSelf();
    }

    /**
     * State 100 is the success value. A failure is handled once, and only while the run is neither
     * authenticated nor finished; success dispatches the accessory event only when isAuthSucceeded
     * is set. Other combinations skip both branches, and every call stops the smart lock thread
     * and the service.
     */
    private void finish(int state) {
        mLogUtil.debug(TAG, "Finish :: %d", state);
        if ((state != 100) && !isAuthSucceeded && !isFinished) {
            EventLogger.getLogger(getApplicationContext());
            EventLogger.getLogger(getApplicationContext());
            new StringBuilder("error(").append(String.valueOf(state)).append(")");
            EventLogger.getLogger(getApplicationContext());
            bleBondChecker.finish();
        } else if ((state == 100) && isAuthSucceeded) {
            mLogUtil.info(TAG, "sent a event to agent service");
            sendAccessoryEvent(mAccessoryData);
            bleBondChecker.finish();
        }

        // Set before stopping, so a later report skips the failure branch.
        isFinished = true;
        stopSmartLockTimer();
        finish();
    }

    @Override
    public void onDestroy() {
        mLogUtil.debug(TAG, "onDestroy");
        // A watch binding exists only on the watch path, hence the null check.
        if (watchManager != null) {
            watchManager.disconnect();
        }
        super.onDestroy();
    }

    /**
     * Parses the stored data and extra again with parseUnchecked and dispatches a BLE accessory
     * event with the stored scan result; an invalid service id is only logged.
     */
    private void sendAccessoryEvent(AccessoryData accessoryData) {
        MateData mateData = MateData.parseUnchecked(AccessoryData.InternalState.getData(accessoryData.internalState),
                AccessoryData.InternalState.getExtra(accessoryData.internalState),
                System.currentTimeMillis(),false);

        if (mateData != null && MateData.isValidServiceId(mateData.mServiceId)) {
            AccessoryEventManager eventManagerSingleton =
                    AccessoryEventManager.AccessoryEventManagerHolder.INSTANCE;
            eventManagerSingleton.dispatchAccessoryEvent(AccessoryType.BLE_ACC_TYPE, mateData,
                    AccessoryData.InternalState.getScanResult(accessoryData.internalState));
        } else {
            mLogUtil.error(TAG, "Invalid mateData");
        }
    }
}
