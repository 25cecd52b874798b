package com.samsung.android.mateagent.interact.connector;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.samsung.android.mateagent.interact.connection.Channel;
import com.samsung.android.mateagent.interact.connection.StateListener;
import com.samsung.android.mateagent.interact.connection.Transport;
import com.samsung.android.matecommon.library.util.Logger;
import com.samsung.android.matecommon.logging.EventLogger;
import com.samsung.android.matecommon.model.database.DatabaseManager;

import java.security.SecureRandom;
import java.util.UUID;

/**
 * GATT transport to the accessory found by a scan (extra "accessoryExtraData" of the start
 * intent). connect() goes through the BleFSM steps: connect, discover the accessory's service, read
 * its certificate (public key and issuer signature, into the buffers handed out by getSecretKey and
 * getResponse), enable the notifications of its reply characteristic; then the state listener gets
 * STATE_CONNECTED. Data written with verify() goes to the request characteristic; the write echo is
 * passed to the channel's sendCommand and each notification to its sendResponse. Failures before
 * the end are reported as error codes; a disconnect that was asked for is reported through the
 * bond checker's listener.
 */
public class BleDeviceConnector implements Transport {
    private static final String TAG = "BleDeviceConnector";

    public static final int STATE_CONNECTED = 100;
    public static final int ERROR_NO_DEVICE = 1101;
    public static final int ERROR_CONNECTION_LOST = 1102;
    public static final int ERROR_SERVICE_NOT_FOUND = 1103;
    public static final int ERROR_CERTIFICATE = 1104;
    public static final int ERROR_GATT = 1105;
    public static final int ERROR_TIMEOUT = 1106;

    // the accessory's authentication service and its characteristics
    static final UUID SERVICE_UUID = UUID.fromString("7d2ea28a-f7bd-485a-bd9d-92ad6ecfe93e");
    static final UUID CERTIFICATE_UUID = UUID.fromString("7d2ea28b-f7bd-485a-bd9d-92ad6ecfe93e");
    static final UUID REQUEST_UUID = UUID.fromString("7d2ea28c-f7bd-485a-bd9d-92ad6ecfe93e");
    static final UUID REPLY_UUID = UUID.fromString("7d2ea28d-f7bd-485a-bd9d-92ad6ecfe93e");
    // Client Characteristic Configuration descriptor
    static final UUID CCCD_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    static final int CHALLENGE_LENGTH = 20;
    static final int PUBLIC_KEY_LENGTH = 40;
    static final int SIGNATURE_LENGTH = 42;
    static final long CONNECT_TIMEOUT_MS = 15000L;

    private final Context mContext;
    private final BluetoothAdapter bluetoothAdapter;
    private final BleFSM fsm;
    private final BluetoothDevice device;
    private final EventLogger eventLogger;
    private final BleBondChecker bondChecker;
    private final DatabaseManager dbManager;
    private final Logger mLogUtil;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable timeout = this::onTimeout;

    private final byte[] challenge = new byte[CHALLENGE_LENGTH];
    private final byte[] secretKey = new byte[PUBLIC_KEY_LENGTH];
    private final byte[] response = new byte[SIGNATURE_LENGTH];

    private StateListener stateListener;
    private Channel channel;
    private BluetoothGatt gatt;
    private BluetoothGattCharacteristic requestCharacteristic;

    public BleDeviceConnector(Context context, BluetoothAdapter bluetoothAdapter, BleFSM fsm, Intent intent,
            EventLogger eventLogger, BleBondChecker bondChecker, DatabaseManager dbManager, Logger logger) {
        this.mContext = context;
        this.bluetoothAdapter = bluetoothAdapter;
        this.fsm = fsm;
        ScanResult scanResult = intent.getParcelableExtra("accessoryExtraData");
        this.device = scanResult != null ? scanResult.getDevice() : null;
        this.eventLogger = eventLogger;
        this.bondChecker = bondChecker;
        this.dbManager = dbManager;
        this.mLogUtil = logger;
        new SecureRandom().nextBytes(challenge);
    }

    @Override
    public void setStateListener(StateListener listener) {
        this.stateListener = listener;
    }

    @Override
    public void setChannel(Channel channel) {
        this.channel = channel;
    }

    @Override
    public synchronized void connect() {
        if (device == null || bluetoothAdapter == null || !bluetoothAdapter.isEnabled()) {
            Logger.error(TAG, "no device or bluetooth is off");
            notifyError(ERROR_NO_DEVICE);
            return;
        }
        if (!fsm.moveTo(BleFSM.State.CONNECTING)) {
            return;
        }
        boolean known = dbManager != null && dbManager.isActivatedAccessoryByBleAddr(device.getAddress());
        log("connect, set up before: " + known);
        handler.postDelayed(timeout, CONNECT_TIMEOUT_MS);
        gatt = device.connectGatt(mContext, false, gattCallback, BluetoothDevice.TRANSPORT_LE);
        if (gatt == null) {
            fail(ERROR_GATT);
        }
    }

    @Override
    public synchronized void disconnect() {
        if (gatt != null && fsm.moveTo(BleFSM.State.DISCONNECTING)) {
            log("disconnect");
            gatt.disconnect();
        } else {
            // nothing is connected, so the connection has ended already
            close();
            bondChecker.notifyMessage(BleBondChecker.ACTION_GATT_DISCONNECTED, BluetoothProfile.STATE_DISCONNECTED);
        }
    }

    /**
     * Writes the data to the accessory's request characteristic; false when not ready or refused.
     */
    @Override
    public synchronized boolean verify(byte[] data) {
        if (!fsm.is(BleFSM.State.READY) || requestCharacteristic == null) {
            Logger.error(TAG, "not ready to write");
            return false;
        }
        requestCharacteristic.setValue(data);
        requestCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
        return gatt.writeCharacteristic(requestCharacteristic);
    }

    @Override
    public byte[] getChallenge() {
        return challenge;
    }

    @Override
    public byte[] getSecretKey() {
        return secretKey;
    }

    @Override
    public byte[] getResponse() {
        return response;
    }

    /**
     * Drops the connection without reporting it.
     */
    @Override
    public synchronized void reset() {
        log("reset");
        close();
        fsm.reset();
    }

    private synchronized void close() {
        handler.removeCallbacks(timeout);
        if (gatt != null) {
            gatt.close();
            gatt = null;
        }
        requestCharacteristic = null;
        if (!fsm.is(BleFSM.State.IDLE)) {
            fsm.moveTo(BleFSM.State.CLOSED);
        }
    }

    private void fail(int error) {
        log("error " + error);
        close();
        notifyError(error);
    }

    private void notifyError(int error) {
        if (stateListener != null) {
            stateListener.onErrorChanged(error);
        }
    }

    private void onTimeout() {
        Logger.error(TAG, "connection timeout");
        fail(ERROR_TIMEOUT);
    }

    private void log(String message) {
        Logger.debug(TAG, message);
        if (eventLogger != null) {
            eventLogger.log(TAG + ": " + message);
        }
    }

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            Logger.debug(TAG, "onConnectionStateChange status %d, state %d", status, newState);
            if (newState == BluetoothProfile.STATE_CONNECTED && status == BluetoothGatt.GATT_SUCCESS) {
                if (fsm.moveTo(BleFSM.State.DISCOVERING) && !g.discoverServices()) {
                    fail(ERROR_GATT);
                }
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                boolean requested = fsm.is(BleFSM.State.DISCONNECTING);
                close();
                if (requested) {
                    log("disconnected");
                    bondChecker.notifyMessage(BleBondChecker.ACTION_GATT_DISCONNECTED, newState);
                } else {
                    notifyError(status == BluetoothGatt.GATT_SUCCESS ? ERROR_CONNECTION_LOST : status);
                }
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            BluetoothGattService service = status == BluetoothGatt.GATT_SUCCESS ? g.getService(SERVICE_UUID) : null;
            BluetoothGattCharacteristic certificate = service != null ? service.getCharacteristic(CERTIFICATE_UUID) : null;
            if (certificate == null || service.getCharacteristic(REQUEST_UUID) == null
                    || service.getCharacteristic(REPLY_UUID) == null) {
                Logger.error(TAG, "accessory service not found");
                fail(ERROR_SERVICE_NOT_FOUND);
                return;
            }
            if (fsm.moveTo(BleFSM.State.READING_CERTIFICATE) && !g.readCharacteristic(certificate)) {
                fail(ERROR_GATT);
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            if (!CERTIFICATE_UUID.equals(characteristic.getUuid())) {
                return;
            }
            byte[] value = characteristic.getValue();
            if (status != BluetoothGatt.GATT_SUCCESS || value == null
                    || value.length < PUBLIC_KEY_LENGTH + SIGNATURE_LENGTH) {
                Logger.error(TAG, "certificate read failed");
                fail(ERROR_CERTIFICATE);
                return;
            }
            System.arraycopy(value, 0, secretKey, 0, PUBLIC_KEY_LENGTH);
            System.arraycopy(value, PUBLIC_KEY_LENGTH, response, 0, SIGNATURE_LENGTH);

            BluetoothGattService service = g.getService(SERVICE_UUID);
            BluetoothGattCharacteristic reply = service.getCharacteristic(REPLY_UUID);
            BluetoothGattDescriptor config = reply.getDescriptor(CCCD_UUID);
            if (!fsm.moveTo(BleFSM.State.ENABLING_NOTIFICATION)) {
                return;
            }
            if (config == null || !g.setCharacteristicNotification(reply, true)) {
                fail(ERROR_GATT);
                return;
            }
            config.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            if (!g.writeDescriptor(config)) {
                fail(ERROR_GATT);
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            if (status != BluetoothGatt.GATT_SUCCESS) {
                fail(ERROR_GATT);
                return;
            }
            synchronized (BleDeviceConnector.this) {
                requestCharacteristic = g.getService(SERVICE_UUID).getCharacteristic(REQUEST_UUID);
            }
            if (fsm.moveTo(BleFSM.State.READY)) {
                handler.removeCallbacks(timeout);
                log("connected");
                if (stateListener != null) {
                    stateListener.onStateChanged(STATE_CONNECTED);
                }
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            if (status != BluetoothGatt.GATT_SUCCESS) {
                fail(ERROR_GATT);
                return;
            }
            if (channel != null) {
                channel.sendCommand(characteristic.getValue());
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic) {
            if (channel != null && REPLY_UUID.equals(characteristic.getUuid())) {
                channel.sendResponse(characteristic.getValue());
            }
        }
    };
}
