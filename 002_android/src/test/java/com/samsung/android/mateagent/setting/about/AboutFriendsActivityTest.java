package com.samsung.android.mateagent.setting.about;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;

import com.samsung.android.mateagent.Accessory;
import com.samsung.android.mateagent.Device;
import com.samsung.android.mateagent.R;
import com.samsung.android.mateagent.binding.AboutBindingBase;
import com.samsung.android.mateagent.setting.legal.LegalWebViewActivity;
import com.samsung.android.mateagent.setting.permission.SettingPermissionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * About, opened from the Settings search result. Its update check asks the app update server:
 * unreachable, then the stubs' replacement serving a newer or the same agent.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Device.App.class)
public class AboutFriendsActivityTest {
    @Test
    public void showsTheVersionOffersARetryAndOpensThePermissionsAndLicences() throws Exception {
        Accessory.agentService();
        Intent intent = new Intent("friends.action.intent.ABOUT_SAMSUNG_GALAXY_FRIENDS").setPackage(Accessory.context().getPackageName());
        intent.setComponent(Accessory.context().getPackageManager().resolveActivity(intent, 0).getComponentInfo().getComponentName());
        Activity about = Robolectric.buildActivity(AboutFriendsActivity.class, intent).setup().get();
        AboutBindingBase screen = DataBindingUtil.bind(((ViewGroup) about.findViewById(android.R.id.content)).getChildAt(0));
        String version = Accessory.context().getPackageManager().getPackageInfo(about.getPackageName(), 0).versionName;
        assertEquals(about.getString(R.string.settings_about_galaxy_version) + " " + version, screen.descriptionText.getText().toString());
        Accessory.await(() -> screen.primaryButton.getVisibility() == View.VISIBLE);
        assertEquals(about.getString(R.string.settings_about_galaxy_version_error_network), screen.subtitleText.getText().toString());
        assertEquals(about.getString(R.string.retry), screen.primaryButton.getText().toString());

        screen.firstMenuButton.performClick();
        assertEquals(SettingPermissionActivity.class.getName(), shadowOf(about).getNextStartedActivity().getComponent().getClassName());
        screen.thirdMenuButton.performClick();
        Intent licences = shadowOf(about).getNextStartedActivity();
        assertEquals(LegalWebViewActivity.class.getName(), licences.getComponent().getClassName());
        assertEquals("file:///android_asset/OpenSourceAnnouncement.txt", licences.getStringExtra("url"));
    }

    @Test
    public void offersTheUpdateOnlyWhenTheServerHasANewerAgent() throws Exception {
        Accessory.agentService();
        host.UpdateServer server = Device.updateServer("/update/newer");
        try {
            AboutBindingBase screen = open();
            String update = Accessory.context().getString(R.string.update);
            Accessory.await(() -> update.equals(screen.primaryButton.getText().toString()));
            assertEquals(update, screen.primaryButton.getText().toString());
            assertEquals(Accessory.context().getString(R.string.settings_about_galaxy_version_not_updated), screen.subtitleText.getText().toString());
        } finally {
            server.stop();
        }
        server = Device.updateServer("/update/current");
        try {
            AboutBindingBase screen = open();
            String updated = Accessory.context().getString(R.string.settings_about_galaxy_version_updated);
            Accessory.await(() -> updated.equals(screen.subtitleText.getText().toString()));
            assertEquals(updated, screen.subtitleText.getText().toString());
        } finally {
            server.stop();
        }
    }

    private static AboutBindingBase open() {
        Activity about = Robolectric.buildActivity(AboutFriendsActivity.class).setup().get();
        return DataBindingUtil.bind(((ViewGroup) about.findViewById(android.R.id.content)).getChildAt(0));
    }
}
