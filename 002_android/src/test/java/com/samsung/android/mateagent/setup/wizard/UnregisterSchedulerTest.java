package com.samsung.android.mateagent.setup.wizard;

import static org.junit.Assert.assertEquals;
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

/**
 * Deregistering, when a network is there, the accessories whose setup was abandoned. The
 * deregister request carries the Authorization header from the native security constants, which
 * are not to be had here (see robolectric.properties), so the server's answer can't be tested.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Device.App.class)
public class UnregisterSchedulerTest {
    private static final String SERIAL = "1000000000000000000000001800";
    private final Device device = new Device();

    @Test
    public void offlineTheJobIsRescheduled() throws Exception {
        shadowOf(device.app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        DatabaseManager db = device.register(0x0D000001, 1, SERIAL, "res-18");
        db.setSetupWizardState("res-18", 2);

        JobService job = Robolectric.buildService(UnregisterScheduler.class).create().get();
        assertTrue(job.onStartJob(host.Jobs.parameters(2005, null)));
        device.until(() -> shadowOf(job).getIsJobFinished());
        assertTrue(shadowOf(job).getIsRescheduleNeeded());
        assertEquals(1, db.getPendingSetupAccessories(true).size());
    }
}
