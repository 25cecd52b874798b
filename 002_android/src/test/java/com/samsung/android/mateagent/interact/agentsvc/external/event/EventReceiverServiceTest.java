package com.samsung.android.mateagent.interact.agentsvc.external.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.provider.Settings;

import com.samsung.android.mateagent.Device;
import com.samsung.android.mateagent.model.beans.AccessoryData;
import com.samsung.android.matecommon.data.MateData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.List;

/** Accessory events queued for the agent, from the event sender to the screen each one needs. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Device.ServiceProcess.class)
public class EventReceiverServiceTest {
    private static final String SERIAL = "1600000000000000000000000600";
    private static final String WIZARD = "com.samsung.android.mateagent.setup.wizard.SetupWizardActivity";
    private final Device device = new Device();
    private AgentEventSender sender;
    private AccessoryData accessory;

    @Before
    public void setUp() {
        Settings.Global.putInt(device.app.getContentResolver(), Settings.Global.DEVICE_PROVISIONED, 1);
        device.runs(EventReceiverService.class);
        sender = new AgentEventSender(device.app);
        byte[] frame = Device.frame(1, 0x0D000001, SERIAL.substring(0, 24));
        accessory = new AccessoryData(MateData.parse(frame, null, 0), true);
    }

    @Test
    public void aNewAccessoryOpensTheSetupWizard() throws Exception {
        device.boot();
        sender.sendAccessoryEvent(accessory, List.of());
        device.until(() -> !device.activities.isEmpty());

        assertEquals(List.of(WIZARD), device.activityNames());
        assertEquals(1, Settings.Secure.getInt(device.app.getContentResolver(), "mate_setting_activation", 0));

        // A blocked accessory gets nothing.
        device.activities.clear();
        device.register(0x0D000001, 1, AccessoryData.InternalState.getSerialNumber(accessory.internalState), "res-6").setBlockedAcc(AccessoryData.InternalState.getSerialNumber(accessory.internalState), "user");
        sender.sendAccessoryEvent(accessory, List.of());
        device.run(Duration.ofSeconds(2));
        assertTrue(device.activities.isEmpty());
    }
}
