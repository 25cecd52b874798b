package com.samsung.android.mateagent.setup.remove;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.samsung.android.mateagent.Device;
import com.samsung.android.mateagent.R;
import com.samsung.android.matecommon.model.database.DatabaseManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Removing an accessory's service: its content and its records go, and the user is told. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Device.App.class)
public class RemoveServiceTest {
    private static final String SERIAL = "1000000000000000000000001700";
    private final Device device = new Device();

    @Test
    public void removesTheContentAndRecordsOfTheAccessory() throws Exception {
        DatabaseManager db = device.register(0x0D000001, 1, SERIAL, "res-17");
        db.setSetupWizardState("res-17", 1);
        device.content(0x0D000001, "{\"maintenance\":{}}");
        // Another accessory's service id holds this one's digits; its content stays.
        device.content(1218103809, "{\"maintenance\":{}}");

        ServiceController<RemoveService> controller = Robolectric.buildService(RemoveService.class,
                new Intent(device.app, RemoveService.class).putStringArrayListExtra("arraySerialNo",
                        new ArrayList<>(List.of(SERIAL)))).create().startCommand(0, 1);
        device.until(() -> shadowOf(controller.get()).isStoppedBySelf());

        assertTrue(db.getSerialNumbers(false).isEmpty());
        assertFalse(new File(device.app.getFilesDir(), 0x0D000001 + "@UiDataAuthContents").exists());
        assertTrue(new File(device.app.getFilesDir(), 1218103809 + "@UiDataAuthContents").exists());
        assertEquals(device.app.getString(R.string.settings_smart_accessory_data_erased), ShadowToast.getTextOfLatestToast());
    }
}
