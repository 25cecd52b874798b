package com.samsung.android.mateagent.interact.qrcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;

import com.samsung.android.mateagent.Device;
import com.samsung.android.mateagent.common.http.HttpErrorPopupActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

/**
 * A scanned accessory QR code in the QR test mode. (The server's decryption of its id can't be run
 * here: the request carries the native Authorization constant, which is not to be had.)
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Device.ServiceProcess.class)
public class QRCodeActivityTest {
    private final Device device = new Device();

    @Test
    public void withoutANetworkTheErrorPopupIsShownAndTheScreenCloses() {
        shadowOf(device.app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        Intent scanned = new Intent(Intent.ACTION_VIEW, Uri.parse("http://stg-event.accessory-portal.example/?id=secret"));

        QRCodeActivity activity = Robolectric.buildActivity(QRCodeActivity.class, scanned).setup().get();
        device.until(activity::isFinishing);
        device.run(java.time.Duration.ofMillis(100));

        assertTrue(activity.isFinishing());
        assertEquals(List.of(HttpErrorPopupActivity.class.getName()), device.activityNames());
        assertEquals(0, device.activities.get(0).getIntExtra("KEY_ERROR_CODE", -1));
        assertEquals(List.of(), device.services);
    }
}
