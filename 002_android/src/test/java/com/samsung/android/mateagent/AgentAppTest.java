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

import java.io.File;
import java.time.Duration;
import java.util.List;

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
        connect.signingInfo = new SigningInfo(2, List.of(pinned), List.of(), List.of());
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
    public void theMainProcessPostsAPendingThemeUpdateOnce() {
        device.run(Duration.ofMillis(300));
        // The first start records the firmware, so later starts are no firmware update.
        assertTrue(new File(device.app.getDataDir(), "pdaversion.txt").exists());
        assertEquals(0, shadowOf(device.app).getBoundServiceConnections().size());
        assertTrue(device.notifications().isEmpty());

        device.app.getSharedPreferences("mate_preference", Context.MODE_PRIVATE).edit()
                .putString("key_theme_update_notification", "1600000000000000000000000100").commit();
        device.app.onCreate();
        device.until(() -> !device.notifications().isEmpty());

        Notification notification = device.notifications().get(0);
        assertEquals(device.app.getString(R.string.noti_theme_update_needed_title),
                notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        Intent update = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(UpdateService.class.getName(), update.getComponent().getClassName());
        assertEquals("UPDATE_THEME", update.getStringExtra("updateType"));
        assertFalse(device.app.getSharedPreferences("mate_preference", Context.MODE_PRIVATE)
                .contains("key_theme_update_notification"));
    }
}
