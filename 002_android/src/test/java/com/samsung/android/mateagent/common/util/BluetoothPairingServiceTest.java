package com.samsung.android.mateagent.common.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;

import com.samsung.android.mateagent.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import java.time.Duration;

/** Pairing with the accessory's Bluetooth address. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Device.App.class)
public class BluetoothPairingServiceTest {
    private final Device device = new Device();
    private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();

    private ServiceController<BluetoothPairingService> pair() {
        Intent intent = new Intent(device.app, BluetoothPairingService.class).putExtra("btPairingAddress", "00:11:22:33:44:59");
        ServiceController<BluetoothPairingService> controller =
                Robolectric.buildService(BluetoothPairingService.class, intent).create().startCommand(0, 1);
        device.run(Duration.ofMillis(100));
        return controller;
    }

    private void broadcast(Intent intent) {
        device.app.sendBroadcast(intent);
        device.run(Duration.ofMillis(100));
    }

    @Test
    public void bondsWithTheDeviceAndStopsOnceBonded() {
        shadowOf(adapter).setEnabled(true);
        ServiceController<BluetoothPairingService> controller = pair();

        broadcast(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED).putExtra(BluetoothDevice.EXTRA_BOND_STATE,
                BluetoothDevice.BOND_BONDING));
        assertFalse(shadowOf(controller.get()).isStoppedBySelf());
        // Another device's bond ending leaves this pairing going.
        broadcast(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED).putExtra(BluetoothDevice.EXTRA_BOND_STATE,
                BluetoothDevice.BOND_NONE).putExtra(BluetoothDevice.EXTRA_DEVICE, adapter.getRemoteDevice("00:11:22:33:44:60")));
        assertFalse(shadowOf(controller.get()).isStoppedBySelf());
        broadcast(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED).putExtra(BluetoothDevice.EXTRA_BOND_STATE,
                BluetoothDevice.BOND_BONDED));
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
    }

    @Test
    public void withBluetoothOffItTurnsBluetoothOnAndBondsOnceItIsOn() {
        shadowOf(adapter).setEnabled(false);
        ServiceController<BluetoothPairingService> controller = pair();
        assertTrue(adapter.isEnabled());

        broadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE,
                BluetoothAdapter.STATE_ON));
        assertFalse(shadowOf(controller.get()).isStoppedBySelf());
        // The bond fails: the service ends.
        broadcast(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED).putExtra(BluetoothDevice.EXTRA_BOND_STATE,
                BluetoothDevice.BOND_NONE));
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
    }
}
