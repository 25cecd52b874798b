package com.samsung.android.mateagent.setup.recover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.provider.Settings;

import com.samsung.android.mateagent.Device;
import com.samsung.android.mateagent.R;
import com.samsung.android.mateagent.interact.agentsvc.external.event.AgentEventSender;
import com.samsung.android.mateagent.interact.agentsvc.external.event.EventReceiverService;
import com.samsung.android.mateagent.model.beans.AccessoryData;
import com.samsung.android.matecommon.data.MateData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.List;

/** A registered accessory attached again while shared storage is nearly full: no recovery, a popup says why. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Device.ServiceProcess.class)
public class StoragePopupActivityTest {
    private final Device device = new Device();

    @Test
    public void lowStorageStopsTheRecoveryWithAPopup() throws Exception {
        Settings.Global.putInt(device.app.getContentResolver(), Settings.Global.DEVICE_PROVISIONED, 1);
        shadowOf(device.app).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageDirectory(new File(device.app.getCacheDir(), "unmounted").toPath());
        device.runs(EventReceiverService.class);
        AccessoryData accessory = new AccessoryData(MateData.parse(
                Device.frame(1, 0x0D000001, "170000000000000000000002"), null, 0), true);
        device.register(0x0D000001, 1, AccessoryData.InternalState.getSerialNumber(accessory.internalState), "res-18");
        device.boot();
        new AgentEventSender(device.app).sendAccessoryEvent(accessory, List.of());
        device.until(() -> !device.activities.isEmpty());

        Intent popup = device.activities.get(0);
        assertEquals(StoragePopupActivity.class.getName(), popup.getComponent().getClassName());
        assertFalse(device.services.contains(OnOffService.class.getName()));
        StoragePopupActivity screen = Robolectric.buildActivity(StoragePopupActivity.class, popup).setup().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(screen.getString(R.string.alert_not_enough_space_in_storage_text), shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(screen.isFinishing());
    }
}
