package com.samsung.android.mateagent.interact.qrcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import com.samsung.android.mateagent.Device;
import com.samsung.android.mateagent.interact.eventmanager.AgentLocalService;
import com.samsung.android.matecommon.library.util.StringUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

/** A scanned accessory QR code in the QR test mode: the server decrypts its id into the accessory event. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Device.ServiceProcess.class)
public class QRCodeActivityTest {
    private final Device device = new Device();

    @Test
    public void theDecryptedIdIsDispatchedAsAnAccessoryEvent() throws Exception {
        String friendId = StringUtil.bytesToHex(Device.frame(1, 0x0D000001, "100000000000000000000024"));
        Device.Server server = new Device.Server()
                .answer("/resource/v1/decryption", 200, "{\"decrypted_id\":\"" + friendId + "\"}");
        Intent scanned = new Intent(Intent.ACTION_VIEW, Uri.parse("http://stg-event.accessory-portal.example/?id=secret"));

        QRCodeActivity activity = Robolectric.buildActivity(QRCodeActivity.class, scanned).setup().get();
        device.until(activity::isFinishing);
        device.run(java.time.Duration.ofMillis(200));
        server.stop();

        assertEquals(List.of("POST /resource/v1/decryption"), server.requests);
        assertTrue(device.services.contains(AgentLocalService.class.getName()));
    }
}
