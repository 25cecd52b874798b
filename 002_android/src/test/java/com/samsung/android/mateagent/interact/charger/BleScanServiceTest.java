package com.samsung.android.mateagent.interact.charger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Intent;

import com.samsung.android.mateagent.Device;
import com.samsung.android.mateagent.interact.authenticator.AuthenticatorService;

import host.ShadowScanSettingsBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import java.time.Duration;

/** The agent's own 10 s BLE scan for a wearable on the charger. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Device.ServiceProcess.class, shadows = ShadowScanSettingsBuilder.class)
public class BleScanServiceTest {
    private final Device device = new Device();
    private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();

    private ScanResult wearable() {
        byte[] record = new byte[28];
        byte[] head = {0x1b, (byte) 0xff, 0x75, 0x00, 0x02, 0x10};
        System.arraycopy(head, 0, record, 0, head.length);
        return new ScanResult(adapter.getRemoteDevice("00:11:22:33:44:57"), ScanRecord.parseFromBytes(record), -40, 0L);
    }

    private ServiceController<BleScanService> start() {
        ServiceController<BleScanService> controller = Robolectric.buildService(BleScanService.class,
                new Intent(device.app, BleScanService.class)).create().startCommand(0, 1);
        device.run(Duration.ofMillis(100));
        return controller;
    }

    private void found(ServiceController<BleScanService> controller) {
        ScanCallback callback = shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks().iterator().next();
        callback.onScanResult(1, wearable());
        device.run(Duration.ofMillis(600));
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
        Intent auth = device.started(AuthenticatorService.class.getName());
        assertFalse(auth.getBooleanExtra("isFromSTApp", true));
        assertEquals("00:11:22:33:44:57", ((ScanResult) auth.getParcelableExtra("accessoryExtraData")).getDevice().getAddress());
    }

    @Test
    public void aWearableFoundIsHandedToTheAuthenticator() {
        shadowOf(adapter).setEnabled(true);
        ServiceController<BleScanService> controller = start();
        assertEquals(1, shadowOf(adapter.getBluetoothLeScanner()).getActiveScans().size());

        found(controller);
    }

    @Test
    public void withBluetoothOffItTurnsItOnAndScansOnceItIsOn() {
        shadowOf(adapter).setEnabled(false);
        ServiceController<BleScanService> controller = start();
        assertTrue(adapter.isEnabled());
        assertTrue(shadowOf(adapter.getBluetoothLeScanner()).getActiveScans().isEmpty());

        device.app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        device.run(Duration.ofMillis(100));
        found(controller);
    }
}
