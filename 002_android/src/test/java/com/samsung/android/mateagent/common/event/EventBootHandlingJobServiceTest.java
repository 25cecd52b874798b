package com.samsung.android.mateagent.common.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.provider.Settings;

import com.samsung.android.mateagent.Device;
import com.samsung.android.mateagent.interact.agentsvc.external.event.AgentEventSender;
import com.samsung.android.mateagent.interact.agentsvc.external.event.EventReceiverService;
import com.samsung.android.mateagent.model.beans.AccessoryData;
import com.samsung.android.matecommon.data.MateData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.List;

/** Accessory events that come before the boot completes wait for the delayed boot-complete job. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Device.ServiceProcess.class)
public class EventBootHandlingJobServiceTest {
    private final Device device = new Device();

    @Test
    public void anEventBeforeBootWaitsForTheDelayedBootJob() throws Exception {
        Settings.Global.putInt(device.app.getContentResolver(), Settings.Global.DEVICE_PROVISIONED, 1);
        device.runs(EventReceiverService.class);
        AgentEventSender sender = new AgentEventSender(device.app);
        AccessoryData accessory = new AccessoryData(MateData.parse(
                Device.frame(1, 0x0D000001, "160000000000000000000007"), null, 0), true);
        sender.sendAccessoryEvent(accessory, List.of());
        device.run(Duration.ofSeconds(1));
        assertTrue(device.activities.isEmpty());
        assertFalse(device.notifications().isEmpty());

        // The platform reports the boot through the binder API; the events go on 5 s later through job 2007.
        device.boot();
        device.run(Duration.ofMillis(200));
        assertEquals(EventBootHandlingJobService.class.getName(), device.job(2007).getService().getClassName());
        assertEquals(5000, device.job(2007).getMinLatencyMillis());
        device.runJob(2007);
        device.until(() -> !device.activities.isEmpty());
        assertEquals(List.of("com.samsung.android.mateagent.setup.wizard.SetupWizardActivity"), device.activityNames());
    }
}
