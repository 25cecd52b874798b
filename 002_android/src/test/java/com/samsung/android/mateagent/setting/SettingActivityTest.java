package com.samsung.android.mateagent.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.samsung.android.mateagent.setting.main.SettingMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The settings entry the Settings app opens: a trampoline to the settings screen. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    @Test
    public void forwardsItsIntentToTheSettingsScreenAndCloses() {
        Intent entry = new Intent("friends.action.intent.WIFI_ONLY").putExtra(":settings:fragment_args_key", "wifi")
                .setClassName("com.samsung.android.mateagent", SettingActivity.class.getName())
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Activity trampoline = Robolectric.buildActivity(SettingActivity.class, entry).create().get();

        Intent next = shadowOf(trampoline).getNextStartedActivity();
        assertEquals(SettingMainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("friends.action.intent.WIFI_ONLY", next.getAction());
        assertEquals("wifi", next.getStringExtra(":settings:fragment_args_key"));
        assertEquals(Intent.FLAG_ACTIVITY_SINGLE_TOP, next.getFlags());
        assertTrue(trampoline.isFinishing());
    }
}
