package com.samsung.android.mateagent.setup.wizard.loading;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.samsung.android.mateagent.Device;
import com.samsung.android.mateagent.model.beans.AccessoryData;
import com.samsung.android.matecommon.data.MateData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import java.time.Duration;

/** The overlay that applies the accessory's theme at the end of the setup's loading. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Device.App.class)
public class LoadingThemeServiceTest {
    private final Device device = new Device();

    @Test
    public void endsByActivatingTheAccessoryAndGoingHome() throws Exception {
        device.themeCenter();
        AccessoryData accessory = new AccessoryData(MateData.parse(
                Device.frame(1, 0x0D000001, "100000000000000000000012"), null, 0), true);
        String serial = AccessoryData.InternalState.getSerialNumber(accessory.internalState);
        device.register(0x0D000001, 1, serial, "res-12");
        device.content(0x0D000001, "{\"maintenance\": {}}");

        ServiceController<LoadingThemeService> controller = Robolectric.buildService(LoadingThemeService.class,
                new Intent(device.app, LoadingThemeService.class).putExtra("accessoryData", accessory))
                .create().startCommand(0, 1);
        device.until(() -> shadowOf(controller.get()).isStoppedBySelf());
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
        controller.destroy();

        assertEquals(serial, com.samsung.android.mateagent.dbaccess.DbManagerProvider.getDbManager(device.app)
                .getActivatedAccessorySerial());
        device.run(Duration.ofMillis(100));
        assertTrue(device.activities.stream().anyMatch(i -> i.hasCategory(Intent.CATEGORY_HOME)));
    }
}
