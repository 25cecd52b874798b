package com.samsung.android.mateagent.common.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.CheckBox;

import com.samsung.android.mateagent.Device;
import com.samsung.android.mateagent.R;
import com.samsung.android.mateagent.model.beans.AccessoryData;
import com.samsung.android.matecommon.data.MateData;
import com.samsung.android.matecommon.model.database.DatabaseManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** The server's "service expired" answer: a popup whose check box keeps the accessory from asking again. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Device.App.class)
public class HttpErrorPopupActivityTest {
    private final Device device = new Device();

    @Test
    public void anExpiredServiceCanBeBlocked() {
        AccessoryData accessory = new AccessoryData(MateData.parse(
                Device.frame(1, 0x0D000001, "170000000000000000000003"), null, 0), true);
        String serial = AccessoryData.InternalState.getSerialNumber(accessory.internalState);
        DatabaseManager db = device.register(0x0D000001, 1, serial, "res-19");

        HttpErrorPopupLauncher.showDialog2(device.app, 630, accessory);
        Intent popup = shadowOf(device.app).getNextStartedActivity();
        HttpErrorPopupActivity screen = Robolectric.buildActivity(HttpErrorPopupActivity.class, popup).setup().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(screen.getString(R.string.setupwizard_expired_no_content_description) + " (630)",
                shadowOf(dialog).getMessage().toString());
        ((CheckBox) dialog.findViewById(R.id.checkbox)).setChecked(true);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();

        assertTrue(screen.isFinishing());
        assertTrue(db.isBlockedAccessory(serial));

        // The next expiry answer for this service closes without asking again.
        HttpErrorPopupLauncher.showDialog2(device.app, 630, accessory);
        assertTrue(Robolectric.buildActivity(HttpErrorPopupActivity.class,
                shadowOf(device.app).getNextStartedActivity()).create().get().isFinishing());
    }
}
