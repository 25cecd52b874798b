package com.samsung.android.mateagent.testmode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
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

/**
 * The hidden test-mode screen, opened only with a password the account server accepts, or straight
 * away while test mode is on. (The password check's request carries the native Authorization
 * constant, which is not to be had here: the check fails before it is sent.)
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Device.App.class)
public class TestMainActivityTest {
    private final Device device = new Device();

    /** A device where test mode was switched on earlier: the app reads it when it starts. */
    public static class TestModeOn extends Device.App {
        @Override
        protected void attachBaseContext(Context base) {
            super.attachBaseContext(base);
            base.getSharedPreferences("PREFERENCE_NAME_ENVIRONMENT_PROPERTIES", Context.MODE_PRIVATE).edit()
                    .putBoolean("PREFERENCE_KEY_ENABLE_TEST_MODE", true).commit();
        }
    }

    @Test
    @Config(application = TestModeOn.class)
    public void whileTestModeIsOnTheScreenOpensWithoutAPasswordAndSwitchesItOff() {
        TestMainActivity screen = Robolectric.buildActivity(TestMainActivity.class).setup().get();
        assertNull(ShadowDialog.getLatestDialog());
        Switch testMode = screen.findViewById(R.id.sw_content_test_mode_on_off);
        assertTrue(testMode.isChecked());
        assertEquals(1, device.notifications().size());

        testMode.setChecked(false);
        device.run(Duration.ofMillis(100));
        SharedPreferences stored = device.app.getSharedPreferences("PREFERENCE_NAME_ENVIRONMENT_PROPERTIES", Context.MODE_PRIVATE);
        assertFalse(stored.getBoolean("PREFERENCE_KEY_ENABLE_TEST_MODE", true));
        assertEquals(0, device.notifications().size());

        // With test mode off, the screen asks for the password again.
        TestMainActivity again = Robolectric.buildActivity(TestMainActivity.class).setup().get();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNull(again.findViewById(R.id.sw_content_test_mode_on_off));
    }

    @Test
    public void aPasswordThatIsNotAcceptedIsToldAndTheScreenStaysEmpty() throws Exception {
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
