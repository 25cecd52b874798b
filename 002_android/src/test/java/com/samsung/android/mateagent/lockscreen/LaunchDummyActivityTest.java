package com.samsung.android.mateagent.lockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The keyguard trampoline started by the lock-screen shortcuts and the auto launch. */
@RunWith(RobolectricTestRunner.class)
public class LaunchDummyActivityTest {
    private final Application context = RuntimeEnvironment.getApplication();

    @Test
    public void bringsTheShortcutsAppForwardAndFinishes() {
        ResolveInfo gallery = new ResolveInfo();
        gallery.activityInfo = new ActivityInfo();
        gallery.activityInfo.packageName = "com.example.gallery";
        gallery.activityInfo.name = "com.example.gallery.Main";
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.example.gallery"), gallery);

        Activity trampoline = start(new Intent().putExtra("pendingIntentType", 5).putExtra("pkgName", "com.example.gallery"));
        assertTrue(trampoline.isFinishing());
        assertEquals("com.example.gallery.Main", shadowOf(context).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anAutoLaunchShowsOverTheKeyguardForAMomentAndNoTypeDoesNothing() {
        Activity trampoline = start(new Intent().putExtra("pendingIntentType", 100));
        int flags = trampoline.getWindow().getAttributes().flags;
        assertEquals(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON,
                flags & (WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON));
        assertTrue(trampoline.isFinishing());

        assertFalse(start(new Intent()).isFinishing());
    }

    private static Activity start(Intent extras) {
        return Robolectric.buildActivity(LaunchDummyActivity.class,
                extras.setClassName("com.samsung.android.mateagent", LaunchDummyActivity.class.getName())).setup().get();
    }
}
