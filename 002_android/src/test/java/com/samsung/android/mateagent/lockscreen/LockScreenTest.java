package com.samsung.android.mateagent.lockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.KeyguardManager;
import android.content.Intent;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.samsung.android.mateagent.Accessory;
import com.samsung.android.mateagent.R;
import com.samsung.android.mateagent.viewer.presentation.list.ContentListActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowKeyguardManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;

/** The accessory's own lock screen over the keyguard (used where the system UI plug-in is not). */
@RunWith(RobolectricTestRunner.class)
public class LockScreenTest {
    private final Application context = RuntimeEnvironment.getApplication();
    private ShadowKeyguardManager keyguard;

    @Before
    public void setUp() throws Exception {
        Accessory.agreeLegal();
        Accessory.attach(true);
        Accessory.storeLockContent();
        keyguard = shadowOf(context.getSystemService(KeyguardManager.class));
        keyguard.setInRestrictedInputMode(true);
        keyguard.setKeyguardLocked(true);
        keyguard.setIsDeviceLocked(true);
    }

    @Test
    public void theContentShortcutOpensTheViewerOnceTheUserUnlocks() {
        Activity screen = start().setup().get();
        assertFalse(screen.isFinishing());

        // The floating button lists the content's shortcuts; the gallery one asks for the keyguard.
        ViewGroup fab = (ViewGroup) ((ViewGroup) screen.findViewById(R.id.shortcut_container)).getChildAt(0);
        fab.getChildAt(1).performClick();
        ArrayList<View> targets = new ArrayList<>();
        fab.findViewsWithText(targets, "Gallery", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        targets.get(0).performClick();
        assertTrue(screen.isFinishing());
        assertNull(shadowOf(context).peekNextStartedActivity());

        keyguard.setKeyguardLocked(false);
        keyguard.setIsDeviceLocked(false);
        assertTrue(finishCalled(screen));
        context.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        ShadowLooper.idleMainLooper();
        Intent viewer = shadowOf(context).getNextStartedActivity();
        assertEquals(ContentListActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(Accessory.SERVICE_ID, viewer.getIntExtra("svcId", 0));
    }

    @Test
    public void aSwipeOfHalfTheWidthUnlocksAndAShorterOneSnapsBack() {
        Activity screen = start().setup().get();
        View background = screen.findViewById(R.id.lockscreenbackground);
        int half = screen.getResources().getDisplayMetrics().widthPixels / 2;

        swipe(background, half - 10);
        assertFalse(screen.isFinishing());
        assertEquals(1f, screen.findViewById(R.id.fadeoutcontainer).getAlpha(), 0f);
        swipe(background, half + 10);
        assertTrue(screen.isFinishing());
        keyguard.setKeyguardLocked(false);
        assertTrue(finishCalled(screen));
    }

    @Test
    public void closesAtOnceUnderAccessControlOrWithoutAnAccessory() {
        Settings.System.putInt(context.getContentResolver(), "access_control_enabled", 1);
        assertTrue(finishCalled(start().create().get()));
        Settings.System.putInt(context.getContentResolver(), "access_control_enabled", 0);

        Intent noSerial = new Intent("mate.intent.action.LOCK_SCREEN_START").putExtra("svcId", Accessory.SERVICE_ID);
        assertTrue(finishCalled(Robolectric.buildActivity(LockScreenActivity.class, noSerial).create().get()));
    }

    @Test
    public void aStartDuringACallWaitsForTheCallToEnd() {
        android.telephony.TelephonyManager telephony = context.getSystemService(android.telephony.TelephonyManager.class);
        shadowOf(telephony).setCallState(android.telephony.TelephonyManager.CALL_STATE_RINGING);
        LockScreenStarter.startLockScreenIfLocked(context);
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(context).peekNextStartedActivity());

        shadowOf(telephony).setCallState(android.telephony.TelephonyManager.CALL_STATE_IDLE);
        Accessory.await(() -> shadowOf(context).peekNextStartedActivity() != null);
        assertEquals("mate.intent.action.LOCK_SCREEN_START", shadowOf(context).getNextStartedActivity().getAction());
    }

    /**
     * The lock screen as the starter launches it on the locked keyguard. An activity that finishes
     * in onCreate is not resumed by the system, so callers drive the lifecycle.
     */
    private ActivityController<LockScreenActivity> start() {
        LockScreenStarter.startLockScreenIfLocked(context);
        Intent intent = shadowOf(context).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(Accessory.SERIAL, intent.getStringExtra("serialNo"));
        return Robolectric.buildActivity(LockScreenActivity.class, intent);
    }

    private static void swipe(View view, float distance) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 300, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 10 + distance / 2, 300, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 10 + distance, 300, 0));
    }

    /** Whether the activity really called finish() (its isFinishing() reports only its own flag). */
    private static boolean finishCalled(Activity activity) {
        return ReflectionHelpers.callInstanceMethod(shadowOf(activity), "isFinishing");
    }
}
