package com.samsung.android.mateagent.setup.wizard.loading;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.samsung.android.mateagent.Device;
import com.samsung.android.mateagent.model.beans.AccessoryData;
import com.samsung.android.matecommon.data.MateData;
import com.samsung.android.theme.IThemeManager;
import com.samsung.android.theme.StatusListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import java.time.Duration;

/** The overlay that applies the accessory's theme at the end of the setup's loading. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Device.App.class)
public class LoadingThemeServiceTest {
    private final Device device = new Device();

    /** The theme center, answering as a current one does with nothing to apply. */
    private static final class ThemeCenter extends IThemeManager.ThemeManagerStub {
        public String getName(String type) { return ""; }
        public boolean isApplied(String name) { return false; }
        public boolean hasValue(String type, String name) { return false; }
        public boolean isInstalled(String packageName) { return false; }
        public void setUri(String type, Uri path, boolean trial) { }
        public void setValue(String type, String packageName) { }
        public boolean changeTheme(String type, String id, boolean trial, String extra1, String extra2) { return true; }
        public void registerListener(StatusListener listener) { }
        public void unregisterListener(StatusListener listener) { }
        public void reset() { }
        public void addObserver(String key, StatusListener listener) { }
        public void removeItem(String key) { }
        public void setConfig(Bundle config) { }
        public boolean checkConfig(Bundle config) { return true; }
        public String getWallpaperPath() { return "9.0"; }
    }

    @Test
    public void endsByActivatingTheAccessoryAndGoingHome() throws Exception {
        shadowOf(device.app).setComponentNameAndServiceForBindService(new ComponentName("com.samsung.android.themecenter",
                "com.samsung.android.thememanager.ThemeManagerService"), new ThemeCenter());
        AccessoryData accessory = new AccessoryData(MateData.parse(
                Device.frame(1, 0x0D000001, "100000000000000000000012"), null, 0), true);
        String serial = AccessoryData.InternalState.getSerialNumber(accessory.internalState);
        device.register(0x0D000001, 1, serial, "res-12");
        device.content(0x0D000001, "{\"maintenance\": {}}");

        ServiceController<LoadingThemeService> controller = Robolectric.buildService(LoadingThemeService.class,
                new Intent(device.app, LoadingThemeService.class).putExtra("accessoryData", accessory))
                .create().startCommand(0, 1);
        device.until(() -> shadowOf(controller.get()).isStoppedBySelf());
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
        controller.destroy();

        assertEquals(serial, com.samsung.android.mateagent.dbaccess.DbManagerProvider.getDbManager(device.app)
                .getActivatedAccessorySerial());
        device.run(Duration.ofMillis(100));
        assertTrue(device.activities.stream().anyMatch(i -> i.hasCategory(Intent.CATEGORY_HOME)));
    }
}
