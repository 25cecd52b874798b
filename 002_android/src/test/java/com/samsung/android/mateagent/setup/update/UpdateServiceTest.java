package com.samsung.android.mateagent.setup.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.samsung.android.mateagent.Device;
import com.samsung.android.mateagent.R;
import com.samsung.android.mateagent.common.auth.EnfAccount;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Updating an accessory's content from the content server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Device.App.class)
public class UpdateServiceTest {
    private static final String SERIAL = "1000000000000000000000002200";
    private final Device device = new Device();

    /** The start UpdateTrigger.startUpdate sends for an accessory's content. */
    private ServiceController<UpdateService> update() {
        device.register(0x0D000001, 1, SERIAL, "res-22");
        return Robolectric.buildService(UpdateService.class, new Intent(device.app, UpdateService.class)
                .putExtra("serialNo", SERIAL).putExtra("updateType", "CONTENT")).create().startCommand(0, 1);
    }

    @Test
    public void whenTheServerFailsTheUpdateEndsAndTheUserIsTold() throws Exception {
        EnfAccount.setDuid("duid-1");
        EnfAccount.setAccessToken("token-1");
        // The servers' Authorization value is one of the app's hidden constants, unset here: the
        // device-info request fails before or at the server (500) alike.
        Device.Server server = new Device.Server().answer("/", 500, "");
        ServiceController<UpdateService> controller = update();
        device.until(() -> shadowOf(controller.get()).isStoppedBySelf());
        server.stop();

        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
        assertEquals(device.app.getString(R.string.settings_content_update_fail_desc), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withoutAnAccountNothingIsUpdated() {
        assertTrue(shadowOf(update().get()).isStoppedBySelf());
        assertNull(ShadowToast.getLatestToast());
    }
}
