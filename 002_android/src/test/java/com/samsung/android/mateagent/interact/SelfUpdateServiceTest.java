package com.samsung.android.mateagent.interact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.le.ScanResult;
import android.content.Intent;

import com.samsung.android.mateagent.Device;
import com.samsung.android.mateagent.interact.agentsvc.external.event.EventReceiverService;
import com.samsung.android.mateagent.model.beans.AccessoryData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

/** The installer's hand-back after it has updated the agent: the accessory's event is sent again. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Device.ServiceProcess.class)
public class SelfUpdateServiceTest {
    private static final String SERIAL = "1000000000000000000000001400";
    private final Device device = new Device();

    private Intent returned(String serial, ScanResult scan) {
        // As the installer starts it.
        Intent intent = new Intent().setClassName("com.samsung.android.mateagent",
                "com.samsung.android.mateagent.interact.SelfUpdateService")
                .putExtra("Service Type", 1).putExtra("Service ID", 0x0D000001).putExtra("Serial Number", serial);
        if (scan != null) {
            intent.putExtra("scan_result", scan);
        }
        Robolectric.buildService(SelfUpdateService.class, intent).create().startCommand(0, 1);
        device.until(() -> !device.started.isEmpty() || !shadowOf(device.app).getBroadcastIntents().isEmpty());
        return device.started(EventReceiverService.class.getName());
    }

    @Test
    public void theUpdatedAccessoryIsSentAgainAsAnUpdatedOne() {
        Intent event = returned(SERIAL, null);
        assertEquals(EventReceiverService.class.getName(), event.getComponent().getClassName());
        assertEquals(1001, event.getIntExtra("msgType", 0));
        AccessoryData accessory = event.getBundleExtra("accessoryData").getParcelable("accessoryData");
        assertEquals(SERIAL, AccessoryData.InternalState.getSerialNumber(accessory.internalState));
        assertTrue(AccessoryData.InternalState.isUpdated(accessory.internalState));
    }

    @Test
    public void aScanWithTheZeroSerialGoesBackToTheBleReceiver() {
        ScanResult scan = Device.scanResult("00:11:22:33:44:60", Device.frame(1, 0x0D000001, "100000000000000000000015"));
        assertEquals(null, returned("0000000000000000000000000000", scan));
        List<Intent> broadcasts = shadowOf(device.app).getBroadcastIntents();
        assertEquals(BleReceiver.class.getName(), broadcasts.get(0).getComponent().getClassName());
        assertEquals("com.samsung.android.oneconnect.FRIENDS_FOUND", broadcasts.get(0).getAction());
        assertEquals(scan, broadcasts.get(0).getParcelableExtra("scanresult"));
    }

    @Test
    public void anUnreadableReturnSendsAnEmptyEvent() {
        assertEquals(1003, returned("not a serial", null).getIntExtra("msgType", 0));
    }
}
