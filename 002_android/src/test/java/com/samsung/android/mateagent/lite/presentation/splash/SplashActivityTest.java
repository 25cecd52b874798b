package com.samsung.android.mateagent.lite.presentation.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.samsung.android.mateagent.Accessory;
import com.samsung.android.mateagent.Device;
import com.samsung.android.mateagent.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * The lite UX's splash, started by LiteLauncher for a lite accessory. It asks the policy server
 * (*.example, not reachable here: requests fail before they leave) whether the service is offered
 * before it loads the service's content.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Device.App.class)
public class SplashActivityTest {
    private final Application context = RuntimeEnvironment.getApplication();

    @Test
    public void withoutTheServersTheSplashClosesWithoutADialog() {
        Activity splash = start(Accessory.SERVICE_ID);
        Accessory.await(splash::isFinishing);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void anUnknownServiceOrNoNetworkStopsBeforeAnyLoad() {
        start(0);
        assertEquals(context.getString(R.string.setupwizard_failure_to_register_invalid_dlg_msg), message());

        shadowOf(context.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        start(Accessory.SERVICE_ID);
        assertEquals(context.getString(R.string.setupwizard_connect_to_network_msg), message());
    }

    /** The splash as LiteLauncher.launch starts it. */
    private Activity start(int serviceId) {
        Intent intent = new Intent(context, SplashActivity.class)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP)
                .putExtra("svcId", serviceId).putExtra("svcType", 3).putExtra("serialNo", Accessory.SERIAL);
        return Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
    }

    private static String message() {
        return shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString();
    }
}
