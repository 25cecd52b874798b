package com.samsung.android.mateagent.interact.authenticator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanResult;
import android.content.Intent;

import com.samsung.android.mateagent.Device;
import com.samsung.android.mateagent.R;
import com.samsung.android.mateagent.eventdelegate.EventDelegatorUtil;
import com.samsung.android.mateagent.interact.common.InteractConstants;
import com.samsung.android.mateagent.interact.common.InteractDispatcher;
import com.samsung.android.mateagent.interact.eventmanager.AccessoryEventManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import java.time.Duration;

/** Authenticating a BLE accessory over GATT, started with the scan result that found it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Device.ServiceProcess.class)
public class AuthenticatorServiceTest {
    private final Device device = new Device();
    private final ScanResult found = Device.scanResult("00:11:22:33:44:58",
            Device.frame(1, 0x0D000001, "100000000000000000000005"));

    private ServiceController<AuthenticatorService> start() {
        InteractDispatcher.dispatch(InteractConstants.AccType.BLE, InteractConstants.ProtocolType.SIMPLE,
                InteractConstants.AuthenticatorType.AuthenticateTypeB, found, true);
        device.run(java.time.Duration.ofMillis(50));
        Intent intent = device.started(AuthenticatorService.class.getName());
        return Robolectric.buildService(AuthenticatorService.class, intent).create().startCommand(0, 1);
    }

    @Test
    public void anAccessoryThatNeverAnswersEndsTheAuthentication() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        ServiceController<AuthenticatorService> controller = start();
        Notification progress = shadowOf(controller.get()).getLastForegroundNotification();
        assertEquals(device.app.getString(R.string.ble_accessory_certification_in_progress),
                progress.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        device.run(Duration.ofSeconds(1));
        assertFalse(shadowOf(controller.get()).isStoppedBySelf());

        // The connection times out after 15 s; no accessory event is sent.
        device.run(Duration.ofSeconds(15));
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
        assertFalse(device.services.contains("com.samsung.android.mateagent.interact.eventmanager.AgentLocalService"));
    }

    @Test
    public void aSecondChargerEventTakesNoPermitAndStopsAtOnce() {
        EventDelegatorUtil.available = true;
        AccessoryEventManager.getInstance().bleEventPermit = AccessoryEventManager.BleEventPermitState.BLE_EVENT_NOT_PERMITTED;
        ServiceController<AuthenticatorService> controller = start();
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
        EventDelegatorUtil.available = false;
    }
}
