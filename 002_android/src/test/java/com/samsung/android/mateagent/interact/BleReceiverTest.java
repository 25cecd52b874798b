package com.samsung.android.mateagent.interact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.bluetooth.le.ScanResult;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Process;
import android.provider.Settings;
import android.widget.TextView;

import com.samsung.android.mateagent.Device;
import com.samsung.android.mateagent.interact.authenticator.AuthenticatorService;
import com.samsung.android.mateagent.interact.charger.BleErrorDialogActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** Accessories the connect app finds over BLE, broadcast to the agent. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Device.ServiceProcess.class)
public class BleReceiverTest {
    private final Device device = new Device();
    private final ScanResult found = Device.scanResult("00:11:22:33:44:55",
            Device.frame(1, 0x0D000001, "100000000000000000000002"));

    @Before
    public void setUp() {
        shadowOf(device.app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        device.app.getPackageManager().setComponentEnabledSetting(new ComponentName(device.app, BleReceiver.class),
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
    }

    private void broadcast(ScanResult result) {
        device.app.sendBroadcast(new Intent("com.samsung.android.oneconnect.FRIENDS_FOUND").putExtra("scanresult", result));
        device.run(Duration.ofMillis(100));
    }

    @Test
    public void aFoundAccessoryIsHandedToTheAuthenticator() {
        broadcast(found);

        Intent start = device.started(AuthenticatorService.class.getName());
        assertEquals("BLE", start.getStringExtra("accType"));
        assertTrue(start.getBooleanExtra("isFromSTApp", false));
        assertEquals(found, start.getParcelableExtra("accessoryExtraData"));

        // An advert of an accessory type that BLE does not serve is dropped.
        device.started.clear();
        broadcast(Device.scanResult("00:11:22:33:44:56", Device.frame(1, 0x01000001, "100000000000000000000003")));
        assertNull(device.started(AuthenticatorService.class.getName()));
    }

    @Test
    public void withBackgroundActivityBlockedTheUserIsSentToTheAppSettingsOnce() {
        shadowOf(device.app.getSystemService(AppOpsManager.class)).setMode("android:run_any_in_background",
                Process.myUid(), device.app.getPackageName(), AppOpsManager.MODE_IGNORED);
        broadcast(found);
        broadcast(found);

        assertNull(device.started(AuthenticatorService.class.getName()));
        assertEquals(1, device.activities.size());
        Intent error = device.activities.get(0);
        assertEquals(BleErrorDialogActivity.class.getName(), error.getComponent().getClassName());

        BleErrorDialogActivity screen = Robolectric.buildActivity(BleErrorDialogActivity.class, error).setup().get();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(device.app.getString(com.samsung.android.mateagent.R.string.ble_background_activity_block_desc),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        device.run(Duration.ofMillis(50));
        Intent settings = device.activities.get(1);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.samsung.android.mateagent", settings.getDataString());
        assertTrue(screen.isFinishing());
        assertFalse(dialog.isShowing());
    }
}
