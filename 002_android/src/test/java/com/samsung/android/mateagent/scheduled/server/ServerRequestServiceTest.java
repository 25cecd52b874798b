package com.samsung.android.mateagent.scheduled.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobService;
import android.compat.Compatibility;

import com.samsung.android.mateagent.Device;
import com.samsung.android.mateagent.common.auth.EnfAccount;
import com.samsung.android.mateagent.common.legal.LegalAgreement;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.Collections;

/**
 * The periodic poll of the servers for the registered accessories' policies and resources. The
 * requests carry the app's hidden Authorization key, which nobody decodes here, so none leaves
 * this machine: the round ends without a poll period from the servers.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Device.App.class)
public class ServerRequestServiceTest {
    private final Device device = new Device();
    private JobService job;

    private boolean poll() {
        device.register(0x0D000001, 1, "1000000000000000000000001900", "res-19");
        job = Robolectric.buildService(ServerRequestService.class).create().get();
        return job.onStartJob(host.Jobs.parameters(2001, null));
    }

    @Test
    public void withTheTermsAgreedARoundEndsWithTheNextPollScheduled() {
        LegalAgreement.getInstance();
        LegalAgreement.setLegalAgreed(true);
        LegalAgreement.saveLegalVersion();
        EnfAccount.setDuid("duid-1");
        EnfAccount.setAccessToken("token-1");
        device.run(Duration.ofMillis(100));

        // Without a period from the servers the next poll is due at once outside production. The
        // device takes that from this app (target SDK 30); the refusal of negative delays applies
        // from target SDK 35 only, which Robolectric doesn't check.
        Compatibility.setOverrides(new Compatibility.ChangeConfig(Collections.emptySet(), Collections.singleton(323349338L)));
        try {
            assertTrue(poll());
            device.until(() -> shadowOf(job).getIsJobFinished());
            device.run(Duration.ofMillis(100));
        } finally {
            Compatibility.clearOverrides();
        }

        assertFalse(shadowOf(job).getIsRescheduleNeeded());
        assertEquals(ServerRequestService.class.getName(), device.job(2001).getService().getClassName());
    }

    @Test
    public void withoutTheTermsAgreedNothingIsDone() {
        assertFalse(poll());
        device.run(Duration.ofSeconds(1));
        assertNull(device.job(2001));
    }
}
