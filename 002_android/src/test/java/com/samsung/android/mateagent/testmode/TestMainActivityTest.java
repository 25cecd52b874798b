package com.samsung.android.mateagent.testmode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Switch;

import com.samsung.android.mateagent.Device;
import com.samsung.android.mateagent.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** The hidden test-mode screen, opened only with a password the account server accepts. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Device.App.class)
public class TestMainActivityTest {
    private final Device device = new Device();

    @Test
    public void anAcceptedPasswordOpensTheScreenWhereTestModeIsSwitchedOn() throws Exception {
        Device.Server server = new Device.Server().answer("/da/v1/app/validation", 200, "");
        TestMainActivity screen = Robolectric.buildActivity(TestMainActivity.class).setup().get();
        AlertDialog password = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) password.findViewById(R.id.user_input)).setText("pass");
        password.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        device.until(() -> screen.findViewById(R.id.sw_content_test_mode_on_off) != null);
        server.stop();
        assertEquals(1, server.requests.size());

        ((Switch) screen.findViewById(R.id.sw_content_test_mode_on_off)).setChecked(true);
        device.run(Duration.ofMillis(100));
        assertTrue(device.app.getSharedPreferences("PREFERENCE_NAME_ENVIRONMENT_PROPERTIES", Context.MODE_PRIVATE)
                .getBoolean("PREFERENCE_KEY_ENABLE_TEST_MODE", false));
        assertEquals(1, device.notifications().size());
    }

    @Test
    public void aRefusedPasswordIsToldAndTheScreenStaysEmpty() throws Exception {
        Device.Server server = new Device.Server().answer("/da/v1/app/validation", 403, "{}");
        TestMainActivity screen = Robolectric.buildActivity(TestMainActivity.class).setup().get();
        AlertDialog password = (AlertDialog) ShadowDialog.getLatestDialog();
        password.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        device.until(() -> ShadowDialog.getLatestDialog() != password);
        server.stop();
        assertEquals("Error", org.robolectric.Shadows.shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle());
        assertEquals(null, screen.findViewById(R.id.sw_content_test_mode_on_off));
    }
}
