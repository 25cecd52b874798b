package com.samsung.android.mateagent.scheduled.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobService;

import com.samsung.android.mateagent.Device;
import com.samsung.android.mateagent.common.auth.EnfAccount;
import com.samsung.android.mateagent.common.legal.LegalAgreement;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

/** The periodic poll of the servers for the registered accessories' policies and resources. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Device.App.class)
public class ServerRequestServiceTest {
    private final Device device = new Device();

    private JobService poll(Device.Server server) {
        device.register(0x0D000001, 1, "1000000000000000000000001900", "res-19");
        JobService job = Robolectric.buildService(ServerRequestService.class).create().get();
        job.onStartJob(Device.jobParameters(2001, null));
        return job;
    }

    @Test
    public void withTheTermsAgreedItAsksTheServersAndSchedulesTheNextPoll() throws Exception {
        LegalAgreement.getInstance();
        LegalAgreement.setLegalAgreed(true);
        LegalAgreement.saveLegalVersion();
        EnfAccount.setDuid("duid-1");
        EnfAccount.setAccessToken("token-1");
        device.run(Duration.ofMillis(100));
        Device.Server server = new Device.Server();

        JobService job = poll(server);
        device.until(() -> shadowOf(job).getIsJobFinished());
        device.run(Duration.ofMillis(100));
        server.stop();

        assertTrue(server.requests.toString(), server.requests.stream().anyMatch(r -> r.contains("/policy/")));
        assertTrue(server.requests.toString(), server.requests.stream().anyMatch(r -> r.contains("/resource/v1/info")));
        assertFalse(shadowOf(job).getIsRescheduleNeeded());
        assertEquals(ServerRequestService.class.getName(), device.job(2001).getService().getClassName());
    }

    @Test
    public void withoutTheTermsAgreedNothingIsAsked() throws Exception {
        Device.Server server = new Device.Server();
        JobService job = poll(server);
        device.run(Duration.ofSeconds(1));
        server.stop();
        assertTrue(server.requests.isEmpty());
        assertNull(device.job(2001));
    }
}
