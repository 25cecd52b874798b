/*
 * Runs as a foreground service that performs one BLE scan for a manufacturer-data pattern and
 * passes the first match to InteractDispatcher.startAuthenticatorService. If Bluetooth is on,
 * onStartCommand scans at once. If not, it registers a state receiver, turns the adapter on, and
 * scans once STATE_ON arrives. Both paths arm a timeout that broadcasts
 * local_broadcast_action_ble_scan_time_out and ends the service. Every exit runs through finish(),
 * which releases the foreground notification, the scan, the receiver and the timer before
 * stopSelf. The scanner, receiver, callback and timer fields are the state these steps share.
 */
package com.samsung.android.mateagent.interact.charger;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.samsung.android.mateagent.common.notification.NotificationHelper;
import com.samsung.android.mateagent.common.util.BleAdvertiseUtil;
import com.samsung.android.mateagent.common.util.DeviceInfo2;
import com.samsung.android.mateagent.common.util.BroadcastUtil;
import com.samsung.android.mateagent.common.util.DeviceUtils;
import com.samsung.android.mateagent.common.util.ScreenUtil;
import com.samsung.android.mateagent.common.util.TimeoutTimer;
import com.samsung.android.mateagent.interact.common.InteractConstants;
import com.samsung.android.mateagent.interact.common.InteractDispatcher;
import com.samsung.android.matecommon.library.util.Logger;
import com.samsung.android.matecommon.library.util.Logger2;

import java.util.ArrayList;
import java.util.List;

public class BleScanService extends Service {

    private final String TAG = "BleScanService";

    private BluetoothLeScanner bleScanner;
    private BroadcastReceiver mReceiver;
    private ScanCallback scanCallback;
    private TimeoutTimer scanTimeoutTimer;
    /**
     * These values go to TimeoutTimer: 10 * 1000 = 10000 ms and 1 * 1000 = 1000 ms.
     */
    private final long timeoutMs = 10 * 1000;
    private final long tickMs = 1 * 1000;

    public BleScanService() {}

    @Override
    public void onCreate() {
        Logger2.info(TAG, "onCreate");
        super.onCreate();
        // The callback is built before any start command. startBleScan hands it to startScan, and
        // stopBleScan must pass the same instance to stop that scan.
        createScanCallback();
        // Keeps the service in the foreground with the notification id and notification from
        // NotificationHelper. finish() removes it again with stopForeground(true).
        startForeground(NotificationHelper.getNotificationId(), NotificationHelper.getNotification(this));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger2.info(TAG, "onStartCommand");
        try {
            BleAdvertiseUtil.init();
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            boolean isBtEnabled;
            // A device with no Bluetooth adapter is treated like Bluetooth being off and takes the
            // receiver path. On that path enable() is skipped, so only the timeout ends the
            // service.
            if (adapter == null) {
                Logger.e("BleUtil", "isBtEnabled, btAdapter is null");
                isBtEnabled = false;
            } else {
                isBtEnabled = adapter.isEnabled();
            }
            if (isBtEnabled) {
                Logger2.info(TAG, "onStartCommand, bt is on");
                startBleScan();
                startScanTimeout();
            } else {
                IntentFilter filter = new IntentFilter();
                filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);

                Logger2.info(TAG, "createReceiver");
                // The receiver acts only on STATE_ON and merely logs the other states. If
                // Bluetooth never comes on, the timeout armed below is the only way out.
                mReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        String action = intent.getAction();
                        if (action != null && BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                            // The Integer.MIN_VALUE default matches no case, so an intent without
                            // EXTRA_STATE is ignored.
                            int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, Integer.MIN_VALUE);
                            switch (state) {
                                case BluetoothAdapter.STATE_TURNING_ON:
                                    Logger2.info(TAG, "mReceiver BluetoothAdapter.STATE_TURNING_ON");
                                    break;
                                case BluetoothAdapter.STATE_TURNING_OFF:
                                    Logger2.info(TAG, "mReceiver BluetoothAdapter.STATE_TURNING_OFF");
                                    break;
                                case BluetoothAdapter.STATE_OFF:
                                    Logger2.info(TAG, "mReceiver BluetoothAdapter.STATE_OFF");
                                    break;
                                case BluetoothAdapter.STATE_ON:
                                    Logger2.info(TAG, "mReceiver BluetoothAdapter.STATE_ON");
                                    // DeviceUtils.startScanToSmartThings starts first. If that
                                    // path is available and the screen is off, a cancel job is
                                    // scheduled so BleScanCancelService stops it about 16 seconds
                                    // later.
                                    DeviceUtils.startScanToSmartThings(BleScanService.this);
                                    if (DeviceUtils.isSmartThingsAvailable(BleScanService.this) && !DeviceInfo2.isScreenOn(BleScanService.this, new Logger())) {
                                            Logger2.info(TAG, "Start Beacon Manager Control Service");
                                            BleScanCancelScheduler.scheduleCancelJob(BleScanService.this);
                                    }
                                    // The timer created before Bluetooth was enabled is already
                                    // set, so startScanTimeout reuses it and schedules it again.
                                    startBleScan();
                                    startScanTimeout();
                                    break;
                            }
                        } else {
                            Logger2.warn(TAG, "action is null or is not BluetoothAdapter.ACTION_STATE_CHANGED) ");
                        }
                    }
                };
                // The receiver is registered before enable(), so the STATE_ON broadcast caused by
                // that call cannot be missed.
                registerReceiver(mReceiver, filter);

                BleAdvertiseUtil.init();
                BluetoothAdapter enableAdapter = BluetoothAdapter.getDefaultAdapter();
                if (enableAdapter == null) {
                    Logger.e("BleUtil", "enableBt, btAdapter is null");
                } else {
                    enableAdapter.enable();
                }
                // The timeout is armed here too, so the service still ends with the timeout
                // broadcast if Bluetooth never reaches STATE_ON.
                startScanTimeout();
            }
        } catch (SecurityException se) {
            // A SecurityException from the Bluetooth calls is reported with the same action as a
            // timeout, so listeners get one failure signal, and then the service shuts down.
            Logger2.info(TAG, "onStartCommand is failed " + se.getLocalizedMessage());
            BroadcastUtil.sendBroadcast(this, "local_broadcast_action_ble_scan_time_out");
            finish();
        }
        // With START_NOT_STICKY, the system does not recreate a killed service until something
        // starts it again.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means binding yields no interface; the service does its work only through
        // onStartCommand.
        return null;
    }

    @Override
    public void onDestroy() {
        Logger2.info(TAG, "onDestroy");
        super.onDestroy();
    }

    /**
     * Creates the timer from tickMs and timeoutMs on the first call and reuses it afterwards. Its
     * callback goes to onScanTimeout.
     */
    final void startScanTimeout() {
        if (scanTimeoutTimer == null) {
            scanTimeoutTimer = new TimeoutTimer(tickMs, timeoutMs);
        }
        scanTimeoutTimer.schedule(v -> onScanTimeout(v));
    }

    final void startBleScan() {
        Logger2.info(TAG, "startScanBle");
        // getBleScanner returns null when there is no adapter, and the platform gives no LE
        // scanner while Bluetooth is off. In either case the service ends at once.
        bleScanner = getBleScanner();
        if (bleScanner == null) {
            Logger2.warn(TAG, "startScanBle, scanner is null");
            finish();
            return;
        }

        boolean isScreenOn = ScreenUtil.isScreenOn(this);
        if(!isScreenOn){
            Logger2.info(TAG, "turnOnScreen");
            ScreenUtil.turnOnScreen(this);
        }

        // The filter lets the scanner drop other advertisements before they reach the callback.
        // onScanResult still checks the raw record with isValidScanData.
        List<ScanFilter> scanFilters = new ArrayList<>();
        ScanFilter samsungWearableFilter = new ScanFilter.Builder()
                .setManufacturerData(117, new byte[]{(byte) 0x02, (byte) 0x10})
                .build();

        scanFilters.add(samsungWearableFilter);

        ScanSettings.Builder scanSettingBuilder = new ScanSettings.Builder();
        scanSettingBuilder.setScanMode(100);
        stubs.SemMethods.run(scanSettingBuilder, "semSetCustomScanParams", 4096, 4096);

        // A SecurityException here is only logged. The service then stays up until the timeout or
        // a scan callback ends it.
        try {
            bleScanner.startScan(scanFilters, scanSettingBuilder.build(), scanCallback);
        } catch (SecurityException se) {
            Logger2.warn(TAG, "startScan is failed " + se.getLocalizedMessage());
        }
    }

    private void stopBleScan() {
        if (bleScanner == null) {
            Logger2.warn(TAG, "stopScanBle, scanner is null");
            return;
        }
        try {
            bleScanner.stopScan(scanCallback);
        } catch (SecurityException se) {
            Logger2.warn(TAG, "stopScan is failed " + se.getLocalizedMessage());
        }
    }

    /**
     * Tears everything down and then stops the service. unregisterReceiver and stopScanTimeout
     * clear their fields, so a second call to finish, for example after both a match and a
     * timeout, skips them.
     */
    private void finish() {
        stopForeground(true);
        stopBleScan();
        unregisterReceiver();
        stopScanTimeout();
        stopSelf();
    }

    /**
     * Returns null rather than throwing when there is no adapter, so each caller must check the
     * result.
     */
    private static BluetoothLeScanner getBleScanner() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();

        if (adapter == null) {
            Logger2.warn("BleScanService", "btAdapter is null");
            return null;
        } else {
            return adapter.getBluetoothLeScanner();
        }
    }

    /**
     * Runs on the main looper 500 ms after a match, after finish() has already stopped the
     * service. finish() does not remove this posted runnable.
     */
    private void sendBleBroadcast(ScanResult result) {
        Logger2.info(TAG, "sendBleBroadcast startAuthenticatorService");
        InteractDispatcher.startAuthenticatorService(InteractConstants.AccType.BLE, InteractConstants.ProtocolType.SIMPLE, InteractConstants.AuthenticatorType.AuthenticateTypeB, result, false);
    }

    private void stopScanTimeout() {
        if (scanTimeoutTimer == null) {
            return;
        }
        scanTimeoutTimer.cancel();
        scanTimeoutTimer = null;
    }

    private void unregisterReceiver() {
        if(mReceiver != null){
            unregisterReceiver(mReceiver);
            mReceiver = null;
        }
    }

    /**
     * On timeout, sends the same broadcast used for a SecurityException and then shuts down.
     */
    private void onScanTimeout(Void v) {
        Logger2.warn(TAG, "start scanTimeoutCallback");
        BroadcastUtil.sendBroadcast(this, "local_broadcast_action_ble_scan_time_out");
        finish();
    }

    // Looks for a manufacturer-specific entry (length 0x1b, type 0xff) of company id 0x0075.
    private static boolean isValidScanData(BleScanService service, byte[] scanData) {
        // Starting at i = 1 lets index i - 1 hold the length byte, and the test i + 4 < length
        // keeps the last read in bounds. For example, bytes 1b ff 75 00 02 10 match at i = 1, and
        // an array shorter than 6 bytes never enters the loop, so the method returns false.
        for(int i = 1; i + 4 < scanData.length; i++) {
            if (scanData[i] == (byte) 0xff && scanData[i-1] == (byte) 0x1b
                    && (scanData[i+3] == 0x42 || scanData[i+3] == 0x02)
                    && scanData[i+1] == (byte) 0x75 && scanData[i+2] == 0x00
                    && scanData[i+4] == 0x10) {
                return true;
            }
        }
        return false;
    }

    private void createScanCallback() {
        scanCallback = new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                Logger2.info(TAG, "onScanResult ");
                // A null result, record or byte array is skipped without stopping the scan, so the
                // timeout still applies.
                if (result == null) {
                    return;
                }
                ScanRecord scanRecord = result.getScanRecord();
                if (scanRecord == null) {
                    Logger2.warn(TAG, "onScanResult, scanRecord is null ");
                    return;
                }
                byte[] scanData = scanRecord.getBytes();
                if (scanData == null) {
                    Logger2.warn(TAG, "onScanResult, scanData is null ");
                    return;
                }
                if (isValidScanData(BleScanService.this, scanData)) {
                    Logger2.info(TAG, "Valid device found");
                    Logger2.info(TAG, "sendBleBroadcast start");
                    // The scan stops at once. The dispatch is delayed 500 ms on the main thread
                    // while finish() runs immediately, so the service is already stopped when the
                    // authenticator starts.
                    stopBleScan();
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.postDelayed(() -> sendBleBroadcast(result), 500);
                    finish();
                }
            }

            @Override
            public void onScanFailed(int errorCode) {
                // A scan failure ends the service without sending the timeout broadcast.
                Logger2.error(TAG, "scan failed : %d", errorCode);
                finish();
            }
        };
    }
}
