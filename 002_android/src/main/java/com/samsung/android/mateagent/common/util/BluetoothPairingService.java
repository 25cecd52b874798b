/*
 * Foreground service that pairs with one Bluetooth device whose address arrives in the start
 * intent. onStartCommand registers a receiver for connection, bond and adapter-state broadcasts
 * and starts a timeout timer. It then either requests bonding, or turns the adapter on and lets
 * the receiver bond once the adapter reaches STATE_ON. Bonding and enabling run on a shared
 * executor. Bonded, failed, connected, disconnected, already-bonded and timeout outcomes all end
 * in close, which unregisters the receiver, cancels the timer and stops the service.
 */
package com.samsung.android.mateagent.common.util;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.samsung.android.mateagent.common.notification.NotificationHelper;
import com.samsung.android.mateagent.threadpool.ThreadPool.ExecutorProvider;
import com.samsung.android.matecommon.library.util.AnimationTimer;
import com.samsung.android.matecommon.library.util.Logger;

public class BluetoothPairingService extends Service {
    private final String TAG = "BluetoothPairingService";
    private Logger mLogUtil = new Logger();

    String pairingAddress;

    BluetoothAdapter bluetoothAdapter;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs in the foreground with the shared helper's notification; close removes it again
        // with stopForeground(true).
        startForeground(NotificationHelper.getNotificationId(), NotificationHelper.getNotification(this));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.verbose(TAG, "onStartCommand");

        // The receiver also reads this field and drops broadcasts for any other device by
        // comparing addresses case-insensitively.
        pairingAddress = intent.getStringExtra("btPairingAddress");
        Logger.verbose(TAG, "start Pairing address : %s", pairingAddress);
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter == null) {
            Logger.error(TAG, "Bluetooth does not exist");
            close();
            return START_NOT_STICKY;
        }

        final BluetoothDevice device = bluetoothAdapter.getRemoteDevice(pairingAddress);
        if (device == null) {
            Logger.verbose(TAG, "device does not exist");
            close();
            return START_NOT_STICKY;
        }

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        intentFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        intentFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        // Registered before any bond or enable request so their broadcasts are not missed. The
        // early returns above call close before this point, which is why close tolerates a
        // receiver that was never registered.
        registerReceiver(bondReceiver, intentFilter);

        // The timer is built once per service instance and restarted on each start command. Its
        // tick callback goes through onConnectTimeout, which closes the service.
        if (timeoutTimer == null) {
            timeoutTimer = new AnimationTimer(10000);
            timeoutTimer.tickCallback = timeRemaining -> onConnectTimeout((int) timeRemaining);
        }
        timeoutTimer.startTicking();

        if (bluetoothAdapter.isEnabled()) {
            // Only an unbonded device gets a bond request; a device that is bonding or bonded ends
            // the service at once.
            if (device.getBondState() == BluetoothDevice.BOND_NONE) {
                requestBond(device);
            } else {
                Logger.verbose(TAG,"device is already boned");
                close();
            }
        } else {
            // When the adapter is off, enabling runs off the main thread, and bonding waits for
            // the receiver's STATE_ON case.
            ExecutorProvider.getInstance().getExecutor().execute(() -> enableBluetooth());
        }
        return START_NOT_STICKY;
    }

    private void enableBluetooth() {
        if (!bluetoothAdapter.isEnabled()) {
            // enable returns false when the request cannot start; true only means the adapter has
            // begun turning on.
            if (!bluetoothAdapter.enable()) {
                Logger.error(TAG, "Bluetooth not enable");
                close();
            }
        }
    }

    private void requestBond(BluetoothDevice device) {
        // createBond runs on the executor, and its outcome arrives as ACTION_BOND_STATE_CHANGED
        // broadcasts.
        ExecutorProvider.getInstance().getExecutor().execute(() -> createBond(device));
    }

    private void createBond(BluetoothDevice device) {
        // Any exception thrown by createBond ends the service.
        try {
            device.createBond();
        } catch (Exception e) {
            Logger.error(TAG, "createBond is failed");
            close();
        }
    }

    private AnimationTimer timeoutTimer;

    private void onConnectTimeout(int timeRemaining) {
        Logger.verbose(TAG,"Device connect timeout");
        close();
    }

    private BroadcastReceiver bondReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int bondState;
            BluetoothDevice extraDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            // Adapter state broadcasts carry no device extra, so a null device passes this filter,
            // while device broadcasts for other addresses are dropped.
            if (extraDevice != null && !extraDevice.getAddress().equalsIgnoreCase(pairingAddress)) {
                return;
            }
            switch (intent.getAction()) {
                case BluetoothAdapter.ACTION_STATE_CHANGED:
                    Logger.verbose(TAG, "device state changed");
                    // EXTRA_STATE holds the state the adapter moved to. Only STATE_ON is acted on,
                    // and it repeats the start command's bond check for the same address.
                    int prevState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                    switch (prevState) {
                        case BluetoothAdapter.STATE_ON:
                            Logger.verbose(TAG, "device BluetoothAdapter.STATE_ON");
                            BluetoothDevice device = bluetoothAdapter.getRemoteDevice(pairingAddress);
                            if (device == null) {
                                Logger.verbose(TAG, "device does not exist");
                                close();
                                break;
                            }

                            if (device.getBondState() == BluetoothDevice.BOND_NONE) {
                                requestBond(device);
                            } else {
                                Logger.verbose(TAG, "device is already boned");
                                close();
                            }
                            break;
                    }
                    break;
                case BluetoothDevice.ACTION_ACL_CONNECTED:
                    // Any ACL connect or disconnect of the target device ends pairing.
                    Logger.verbose(TAG, "device connected");
                    close();
                    break;
                case BluetoothDevice.ACTION_ACL_DISCONNECTED:
                    Logger.verbose(TAG, "device disconnected");
                    close();
                    break;
                case BluetoothDevice.ACTION_BOND_STATE_CHANGED:
                    bondState = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.ERROR);
                    // BOND_BONDING is a progress step and keeps waiting. BONDED ends with success,
                    // while NONE or ERROR ends with an error log.
                    switch (bondState) {
                        case BluetoothDevice.BOND_BONDED:
                            Logger.verbose(TAG, "device bonded");
                            close();
                            break;
                        case BluetoothDevice.BOND_BONDING:
                            break;
                        case BluetoothDevice.BOND_NONE:
                        case BluetoothDevice.ERROR:
                            Logger.error(TAG, "device connect error");
                            close();
                            break;
                    }
                    break;
            }
        }
    };

    private void close() {
        Logger.verbose(TAG, "close");

        // close can run more than once, for example on a bond result followed by a disconnect, and
        // also before registration, so a failing unregister is caught.
        try {
            unregisterReceiver(bondReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (timeoutTimer != null)   {
            timeoutTimer.cancel();
        }

        stopForeground(true);

        stopSelf();
    }
}
