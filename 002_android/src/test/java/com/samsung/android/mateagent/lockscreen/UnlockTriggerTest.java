package com.samsung.android.mateagent.lockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.samsung.android.mateagent.Accessory;
import com.samsung.android.mateagent.setup.update.UpdateService;
import com.samsung.android.mateagent.viewer.presentation.list.ContentListActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

/** The unlock trigger: the union service's PendingIntent, or the USER_PRESENT receiver registered by the one-shot service. */
@RunWith(RobolectricTestRunner.class)
public class UnlockTriggerTest {
    private final Application context = RuntimeEnvironment.getApplication();
    private final Intent viewer = new Intent(context, ContentListActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

    @Before
    public void setUp() {
        // The lock screen kept this launch while the device was locked.
        LockscreenPendingIntent.setPendingIntent(1, viewer);
    }

    @Test
    public void anUnlockStartsTheAnnouncedUpdateAndTheKeptLaunchOnce() {
        Accessory.attach(true, "99.0");
        unlockTrigger();
        Intent update = shadowOf(context).getNextStartedService();
        assertEquals(UpdateService.class.getName(), update.getComponent().getClassName());
        assertEquals("APP", update.getStringExtra("updateType"));
        assertEquals(ContentListActivity.class.getName(), shadowOf(context).getNextStartedActivity().getComponent().getClassName());

        unlockTrigger();
        assertNull(shadowOf(context).getNextStartedActivity());
    }

    @Test
    public void theOneShotServiceLeavesAReceiverForTheNextUnlock() {
        ServiceController<RegisterUnlockReceiver> service = Robolectric.buildService(RegisterUnlockReceiver.class).create();
        assertNotNull(shadowOf(service.get()).getLastForegroundNotification());
        service.startCommand(0, 1);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        assertTrue(shadowOf(service.get()).isForegroundStopped());

        context.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        ShadowLooper.idleMainLooper();
        assertEquals(ContentListActivity.class.getName(), shadowOf(context).getNextStartedActivity().getComponent().getClassName());
    }

    private void unlockTrigger() {
        context.sendBroadcast(new Intent("action.unlocktrigger").setClass(context, UnlockReceiver.class));
        ShadowLooper.idleMainLooper();
    }
}
