package com.samsung.android.mateagent.setup.update;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.samsung.android.mateagent.Device;
import com.samsung.android.mateagent.common.auth.EnfAccount;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

/** Updating an accessory's content from the content server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Device.App.class)
public class UpdateServiceTest {
    private static final String SERIAL = "1000000000000000000000002200";
    private final Device device = new Device();

    private ServiceController<UpdateService> update() {
        device.register(0x0D000001, 1, SERIAL, "res-22");
        return Robolectric.buildService(UpdateService.class, new Intent(device.app, UpdateService.class)
                .putExtra("serialNo", SERIAL).putExtra("updateType", "CONTENT")).create().startCommand(0, 1);
    }

    @Test
    public void aContentUpdateAsksTheContentServerAndEndsWhenItFails() throws Exception {
        EnfAccount.setDuid("duid-1");
        EnfAccount.setAccessToken("token-1");
        Device.Server server = new Device.Server().answer("/", 500, "");
        ServiceController<UpdateService> controller = update();
        device.until(() -> shadowOf(controller.get()).isStoppedBySelf());
        server.stop();
        assertTrue(server.requests.toString(), server.requests.stream().anyMatch(r -> r.contains("/content/")));
    }

    @Test
    public void withoutAnAccountNothingIsUpdated() {
        assertTrue(shadowOf(update().get()).isStoppedBySelf());
    }
}
