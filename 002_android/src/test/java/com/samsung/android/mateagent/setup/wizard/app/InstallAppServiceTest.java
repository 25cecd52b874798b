package com.samsung.android.mateagent.setup.wizard.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.samsung.android.mateagent.Device;
import com.samsung.android.mateagent.model.beans.AccessoryData;
import com.samsung.android.matecommon.data.MateData;
import com.samsung.android.matecommon.model.database.DatabaseManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

/** Installing the accessory's companion apps after setup. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Device.App.class, shadows = {host.ShadowArchiveParser.class, host.ShadowInstallSession.class})
public class InstallAppServiceTest {
    private final Device device = new Device();

    @Test
    public void cancellingFromTheNotificationCompletesTheSetupWithoutTheApps() {
        AccessoryData accessory = new AccessoryData(MateData.parse(
                Device.frame(1, 0x0D000001, "100000000000000000000013"), null, 0), true);
        AccessoryData.AccessoryDataBuilder.setResourceId(accessory, "res-13");
        String serial = AccessoryData.InternalState.getSerialNumber(accessory.internalState);
        DatabaseManager db = device.register(0x0D000001, 1, serial, "res-13");
        db.setSetupWizardState("res-13", 0);
        assertFalse(db.isSetupWizardActive(0x0D000001, serial));

        ServiceController<InstallAppService> controller = Robolectric.buildService(InstallAppService.class,
                new Intent(device.app, InstallAppService.class).putExtra("accessoryData", accessory).putExtra("cancel", true))
                .create().startCommand(0, 1);

        assertTrue(db.isSetupWizardActive(0x0D000001, serial));
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
    }

    @Test
    public void installsTheContentsCompanionAppFromTheUpdateServer() throws Exception {
        AccessoryData accessory = new AccessoryData(MateData.parse(
                Device.frame(1, 0x0D000001, "100000000000000000000014"), null, 0), true);
        AccessoryData.AccessoryDataBuilder.setResourceId(accessory, "res-14");
        String serial = AccessoryData.InternalState.getSerialNumber(accessory.internalState);
        DatabaseManager db = device.register(0x0D000001, 1, serial, "res-14");
        db.setSetupWizardState("res-14", 0);
        device.content(0x0D000001, "{\"default_lang\": \"eng\", \"content_ver\": \"1\", \"maintenance\":"
                + " {\"installapp\": {\"application\": [{\"apppkg\": \"com.example.friends.companion\"}]}}}");
        host.UpdateServer server = Device.updateServer("/update/newer");
        try {
            Robolectric.buildService(InstallAppService.class,
                    new Intent(device.app, InstallAppService.class).putExtra("accessoryData", accessory)).create().startCommand(0, 1);
            device.until(() -> db.isSetupWizardActive(0x0D000001, serial));
        } finally {
            server.stop();
        }
        assertEquals("1.2", device.app.getPackageManager().getPackageInfo("com.example.friends.companion", 0).versionName);
    }
}
