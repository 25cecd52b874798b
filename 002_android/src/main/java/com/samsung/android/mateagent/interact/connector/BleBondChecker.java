package com.samsung.android.mateagent.interact.connector;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.samsung.android.mateagent.interact.connection.MessageListener;
import com.samsung.android.matecommon.library.util.Logger;

/**
 * Watches the bond and the link of one accessory device and reports them to the listener as
 * (action, state): ACL disconnects, final bond states (bonded or none) and the end of the GATT
 * connection, which BleDeviceConnector reports through it. It can bond the device; when Bluetooth
 * had to be switched on first, bonding starts once the adapter is on. finish() stops the watching.
 */
public class BleBondChecker {
    private static final String TAG = "BleBondChecker";

    /** Reported when the GATT connection to the device has ended. */
    public static final String ACTION_GATT_DISCONNECTED = "com.samsung.android.mateagent.action.GATT_DISCONNECTED";

    public final BluetoothAdapter bluetoothAdapter;
    private final Context mContext;
    private final BluetoothDevice device;
    private final MessageListener listener;
    private final Logger mLogUtil;
    private boolean registered;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action == null) {
                return;
            }
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                // Bluetooth is only switched on by this app to bond, so bonding goes on from here.
                if (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR) == BluetoothAdapter.STATE_ON
                        && !isBonded()) {
                    Logger.debug(TAG, "bluetooth on, bonding");
                    createBond();
                }
                return;
            }
            BluetoothDevice eventDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            if (device == null || eventDevice == null || !device.getAddress().equals(eventDevice.getAddress())) {
                return;
            }
            if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
                int bondState = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.ERROR);
                // bonding is on its way; only the outcome is reported
                if (bondState != BluetoothDevice.BOND_BONDING) {
                    notifyMessage(action, bondState);
                }
            } else {
                notifyMessage(action, device.getBondState());
            }
        }
    };

    public BleBondChecker(Context context, BluetoothAdapter bluetoothAdapter, BluetoothDevice device,
            MessageListener listener, Logger logger) {
        this.mContext = context;
        this.bluetoothAdapter = bluetoothAdapter;
        this.device = device;
        this.listener = listener;
        this.mLogUtil = logger;

        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        context.registerReceiver(receiver, filter);
        registered = true;
    }

    public boolean isBonded() {
        return device != null && device.getBondState() == BluetoothDevice.BOND_BONDED;
    }

    /**
     * The outcome arrives as a bond state change; a request the platform refuses is reported at
     * once as bond state none.
     */
    public void createBond() {
        Logger.debug(TAG, "createBond");
        if (device == null || !device.createBond()) {
            Logger.error(TAG, "createBond is failed");
            notifyMessage(BluetoothDevice.ACTION_BOND_STATE_CHANGED, BluetoothDevice.BOND_NONE);
        }
    }

    void notifyMessage(String action, int state) {
        if (listener != null) {
            listener.onMessage(action, state);
        }
    }

    public synchronized void finish() {
        if (registered) {
            registered = false;
            try {
                mContext.unregisterReceiver(receiver);
            } catch (IllegalArgumentException e) {
                Logger.warn(TAG, "receiver is not registered");
            }
        }
    }
}
