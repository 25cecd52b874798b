package com.samsung.android.mateagent.common.dozemode;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.samsung.android.mateagent.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import java.time.Duration;

/** Keeping the app out of doze for 10 s while a setup's splash is fetched. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Device.App.class)
public class DozeModeUnforceServiceTest {
    private final Device device = new Device();

    @Test
    public void staysInTheForegroundUntil10SecondsAfterTheLastStart() {
        ServiceController<DozeModeUnforceService> controller =
                Robolectric.buildService(DozeModeUnforceService.class).create().startCommand(0, 1);
        assertNotNull(shadowOf(controller.get()).getLastForegroundNotification());

        device.run(Duration.ofSeconds(6));
        controller.startCommand(0, 2);
        device.run(Duration.ofSeconds(6));
        assertFalse(shadowOf(controller.get()).isStoppedBySelf());
        device.run(Duration.ofSeconds(5));
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
    }
}
