/*
 * Stand-in for the device's platform as it stands before any app starts: its union manager
 * ("sepunion") with the mate system service under the name "friends" (MateService), its
 * "AndroidCAStore" key store (CaStore) and its ANDROID_ID. Robolectric loads this plug-in for
 * every run, `./start` and tests alike, and calls it before the app's Application is created;
 * each run gets a new device.
 */
package host;

import android.os.IBinder;
import android.provider.Settings;

import com.samsung.android.sepunion.IUnionManager;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;
import org.robolectric.shadows.ShadowServiceManager;

import java.security.SecureRandom;

public final class Platform implements TestEnvironmentLifecyclePlugin {
    @Override
    public void onSetupApplicationState() {
        MateService mate = MateService.device = new MateService();
        ShadowServiceManager.addBinderService("sepunion", IUnionManager.class, new IUnionManager.Stub() {
            @Override
            public IBinder getSemSystemService(String name, android.os.Bundle extras) {
                return "friends".equals(name) ? mate : null;
            }
        });
        CaStore.install();
        Settings.Secure.putString(null, Settings.Secure.ANDROID_ID, String.format("%016x", new SecureRandom().nextLong()));
    }
}
