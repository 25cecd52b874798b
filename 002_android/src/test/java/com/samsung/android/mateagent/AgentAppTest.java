package com.samsung.android.mateagent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;

import com.samsung.android.mateagent.interact.BleReceiver;
import com.samsung.android.mateagent.interact.NfcTagDispatchActivity;
import com.samsung.android.mateagent.setup.update.UpdateService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/** The agent's start-up in each of its processes. */
@RunWith(RobolectricTestRunner.class)
public class AgentAppTest {
    private final Device device = new Device();

    private int enabled(Class<?> cls) {
        return device.app.getPackageManager().getComponentEnabledSetting(new ComponentName(device.app, cls));
    }

    @Test
    @Config(application = Device.ServiceProcess.class)
    public void theServiceProcessBindsItsLogServiceAndTakesAccessoryEvents() {
        device.run(Duration.ofMillis(200));
        NotificationManager notifications = device.app.getSystemService(NotificationManager.class);
        assertEquals(4, notifications.getNotificationChannels().size());
        assertEquals(1, shadowOf(device.app).getBoundServiceConnections().size());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, enabled(NfcTagDispatchActivity.class));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, enabled(BleReceiver.class));

        // The connect app signed with the pinned certificate, and the QR test mode: the next start
        // lets the connect app's scan results in and opens the QR screen.
        PackageInfo connect = new PackageInfo();
        connect.packageName = "com.samsung.android.oneconnect";
        Signature[] pinned = ReflectionHelpers.getStaticField(BleReceiver.class, "trustedSignatures");
        connect.signingInfo = new SigningInfo();
        shadowOf(connect.signingInfo).setSignatures(pinned);
        shadowOf(device.app.getPackageManager()).installPackage(connect);
        device.app.getSharedPreferences("PREFERENCE_NAME_ENVIRONMENT_PROPERTIES", Context.MODE_PRIVATE).edit()
                .putBoolean("PREFERENCE_KEY_ENABLE_TEST_MODE", true)
                .putBoolean("PREFERENCE_KEY_ENABLE_QR_TEST_MODE", true).commit();
        device.app.onCreate();
        device.run(Duration.ofMillis(200));

        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, enabled(BleReceiver.class));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                enabled(com.samsung.android.mateagent.interact.qrcode.QRCodeActivity.class));
    }

    @Test
    @Config(application = Device.App.class)
    public void theMainProcessShowsTheQuickSettingsAndAPendingThemeUpdateOnce() {
        device.run(Duration.ofMillis(300));
        NotificationManager notifications = device.app.getSystemService(NotificationManager.class);
        assertEquals(4, notifications.getNotificationChannels().size());
        assertEquals(0, shadowOf(device.app).getBoundServiceConnections().size());
        assertTrue(device.notifications().isEmpty());

        // An attached accessory and a theme update left pending for it: the next start shows the
        // accessory's quick settings and posts the theme update, once.
        String serial = "1600000000000000000000000100";
        device.register(0x0D000001, 1, serial, "res-24").setAttachedState(serial, true);
        device.app.getSharedPreferences("mate_preference", Context.MODE_PRIVATE).edit()
                .putString("key_theme_update_notification", serial).commit();
        device.app.onCreate();
        String themeTitle = device.app.getString(R.string.noti_theme_update_needed_title);
        String quickSettings = device.app.getString(R.string.settings_quick_settings);
        device.until(() -> device.notificationTitles().contains(themeTitle)
                && device.notificationTitles().contains(quickSettings));

        Notification notification = device.notifications().stream()
                .filter(n -> themeTitle.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE))))
                .findFirst().get();
        Intent update = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(UpdateService.class.getName(), update.getComponent().getClassName());
        assertEquals("UPDATE_THEME", update.getStringExtra("updateType"));
        assertFalse(device.app.getSharedPreferences("mate_preference", Context.MODE_PRIVATE)
                .contains("key_theme_update_notification"));
    }
}
