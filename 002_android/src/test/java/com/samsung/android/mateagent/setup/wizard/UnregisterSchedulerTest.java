package com.samsung.android.mateagent.setup.wizard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobService;
import android.net.ConnectivityManager;

import com.samsung.android.mateagent.Device;
import com.samsung.android.matecommon.model.database.DatabaseManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

/** Deregistering, when a network is there, the accessories whose setup was abandoned. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Device.App.class)
public class UnregisterSchedulerTest {
    private static final String SERIAL = "1000000000000000000000001800";
    private final Device device = new Device();

    private JobService run() {
        JobService job = Robolectric.buildService(UnregisterScheduler.class).create().get();
        assertTrue(job.onStartJob(Device.jobParameters(2005, null)));
        return job;
    }

    @Test
    public void theServerForgetsThePendingAccessory() throws Exception {
        Device.Server server = new Device.Server().answer("/resource/v1/deregister", 200, "");
        DatabaseManager db = device.register(0x0D000001, 1, SERIAL, "res-18");
        db.setSetupWizardState("res-18", 2);

        JobService job = run();
        device.until(() -> shadowOf(job).getIsJobFinished());
        server.stop();

        assertEquals(1, server.requests.size());
        assertTrue(server.requests.get(0).contains("res-18") || server.requests.get(0).contains("deregister"));
        assertFalse(shadowOf(job).getIsRescheduleNeeded());
        assertEquals(List.of(), db.getPendingSetupAccessories(true));
    }

    @Test
    public void offlineTheJobIsRescheduled() throws Exception {
        shadowOf(device.app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        device.register(0x0D000001, 1, SERIAL, "res-18").setSetupWizardState("res-18", 2);

        JobService job = run();
        device.until(() -> shadowOf(job).getIsJobFinished());
        assertTrue(shadowOf(job).getIsRescheduleNeeded());
    }
}
