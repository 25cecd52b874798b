package com.samsung.android.mateagent.interact.charger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.job.JobInfo;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.BatteryManager;
import android.os.PowerManager;

import com.samsung.android.mateagent.Device;
import com.samsung.android.mateagent.common.util.BleEventPermissionUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

/** A wireless charger's power events, and the connect app's scan they start and stop. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Device.ServiceProcess.class)
public class PowerConnectReceiverTest {
    private static final String BEACON = "com.samsung.android.oneconnect.easysetup.beaconmanager.BeaconManagerControlService";
    private final Device device = new Device();

    @Before
    public void setUp() {
        device.app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_WIRELESS));
        shadowOf(device.app.getSystemService(PowerManager.class)).turnScreenOn(false);
        PackageInfo connect = new PackageInfo();
        connect.packageName = "com.samsung.android.oneconnect";
        connect.setLongVersionCode(172900000L);
        shadowOf(device.app.getPackageManager()).installPackage(connect);
    }

    private void power(String action) {
        device.app.sendBroadcast(new Intent(action).setPackage(device.app.getPackageName()));
        device.run(Duration.ofMillis(1000));
    }

    @Test
    public void chargingWirelesslyWithTheScreenOffStartsTheConnectAppsScanUntilTheCancelJob() throws Exception {
        power("power_connected");

        assertEquals("start", device.started(BEACON).getStringExtra("FRIENDS_ALWAYS_SCAN"));
        JobInfo cancel = device.job(2006);
        assertEquals(BleScanCancelService.class.getName(), cancel.getService().getClassName());
        assertEquals(16_000, cancel.getMinLatencyMillis());

        assertFalse(shadowOf(device.runJob(2006)).getIsRescheduleNeeded());
        device.run(Duration.ofMillis(100));
        assertEquals("stop", device.started(BEACON).getStringExtra("FRIENDS_ALWAYS_SCAN"));
        assertNull(device.job(2006));
    }

    @Test
    public void aServiceThatScansWithoutAChargerIdStartsTheAgentsOwnScan() {
        shadowOf(device.app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        device.register(0x28000001, 1, "1000000000000000000000000400", "res-4");
        BleEventPermissionUtil.enableScanWithoutTxId(0x28000001);

        power("power_connected");
        assertTrue(device.services.contains(BleScanService.class.getName()));

        // On a wired charger nothing starts.
        device.services.clear();
        power("power_disconnected");
        device.app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_USB));
        power("power_connected");
        assertTrue(device.services.isEmpty());
    }
}
