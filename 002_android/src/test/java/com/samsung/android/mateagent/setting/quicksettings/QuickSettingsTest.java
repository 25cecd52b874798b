package com.samsung.android.mateagent.setting.quicksettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import com.samsung.android.mateagent.Accessory;
import com.samsung.android.mateagent.dbaccess.DbManagerProvider;
import com.samsung.android.mateagent.setting.main.SettingMainActivity;
import com.samsung.android.mateagent.setting.serviceinformation.ServiceInformationActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** The ongoing quick-settings notification of an attached accessory, posted when the agent's main process starts. */
@RunWith(RobolectricTestRunner.class)
public class QuickSettingsTest {
    private final NotificationManager notifications = Accessory.context().getSystemService(NotificationManager.class);

    @Test
    public void anAttachedAccessoryGetsANotificationThatOpensItsServiceInformation() {
        Accessory.attach(true);
        QuickSettingsManager.getInstance().init();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        int id = (Accessory.SERIAL + "QuickSettings").hashCode();
        Notification notification = shadowOf(notifications).getNotification(id);
        assertEquals(Accessory.NAME, notification.extras.getString(Notification.EXTRA_TITLE));
        assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertEquals("com.samsung.android.mateagent.CHANNEL_ID_HIDDEN", notification.getChannelId());
        // Back from it walks up through the accessory list to the main settings.
        Intent[] stack = shadowOf(notification.contentIntent).getSavedIntents();
        assertEquals(SettingMainActivity.class.getName(), stack[0].getComponent().getClassName());
        Intent opened = stack[stack.length - 1];
        assertEquals(ServiceInformationActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(Accessory.SERIAL, opened.getStringExtra("serialNumber"));

        // Once the accessory is detached, the next refresh leaves no notification.
        DbManagerProvider.getDbManager(Accessory.context()).setAttachedState(Accessory.SERIAL, false);
        QuickSettingsManager.getInstance().refreshNotification();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(0, shadowOf(notifications).size());
    }
}
