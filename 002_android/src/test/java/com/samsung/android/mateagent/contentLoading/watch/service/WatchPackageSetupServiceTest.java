package com.samsung.android.mateagent.contentLoading.watch.service;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.samsung.android.mateagent.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

/** Installing all of an accessory's watch apps, as the wizard and the update service ask for it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Device.App.class)
public class WatchPackageSetupServiceTest {
    private final Device device = new Device();

    @Test
    public void anAccessoryWithoutLoadedContentHasNoWatchAppsToInstall() {
        Intent intent = new Intent("WATCH_PACKAGE_SETUP_ACTION_INSTALL_ALL_WATCH_APPS").setPackage(device.app.getPackageName())
                .putExtra("WATCH_PACKAGE_SETUP_SERVICE_EXTRA_KEY_SERVICE_ID", 0x28000003);
        intent.setComponent(device.app.getPackageManager().resolveService(intent, 0).getComponentInfo().getComponentName());
        ServiceController<WatchPackageSetupService> controller =
                Robolectric.buildService(WatchPackageSetupService.class, intent).create().startCommand(0, 1);
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
    }
}
