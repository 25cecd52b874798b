package com.samsung.android.mateagent.setting.permission;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.samsung.android.mateagent.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The permission list opened from About. */
@RunWith(RobolectricTestRunner.class)
public class SettingPermissionActivityTest {
    @Test
    public void namesTheAppInItsTitles() {
        Activity screen = Robolectric.buildActivity(SettingPermissionActivity.class).setup().get();
        String app = screen.getString(R.string.app_label);
        assertTrue(((TextView) screen.findViewById(R.id.tv_setting_permission_activity_main_title)).getText().toString().contains(app));
        assertTrue(((TextView) screen.findViewById(R.id.tv_setting_permission_activity_main_description)).getText().toString().contains(app));
    }
}
