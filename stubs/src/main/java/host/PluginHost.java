/*
 * Stand-in for the system UI host's part for the agent's lock plug-ins, and no more (`./start
 * 002_android --plugin Q|P`): in the host's process (the platform-signed system UI package, whose
 * uid the agent sees on the plug-in's calls), it creates the chosen plug-in by class name
 * (FriendsPluginImplQ for the plug-in lock, FriendsPluginImplP for the older lock star host), hands
 * it the host's callback, which prints what the plug-in asks of the host, and a panel in a window of
 * the host, and switches the plug-in lock on. host.Start then lets the looper run and prints the
 * panel's views, the plug-in's view.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.samsung.systemui.splugins.lockstar.PluginLockStar;
import com.samsung.systemui.splugins.lockstar.PluginLockStarBasicManager;
import com.samsung.systemui.splugins.pluginlock.PluginLock;
import com.samsung.systemui.splugins.pluginlock.PluginLockBasicManager;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowBinder;

import java.util.function.Consumer;

public final class PluginHost {
    private static final String PLUGIN = "com.samsung.android.mateagent.lockscreen.plugin.FriendsPluginImpl";
    private static final int SYSTEM_UI_UID = 10077;

    private PluginHost() {
    }

    /** Creates the plug-in (which: Q or P) and switches its lock on; returns the panel it draws in. */
    public static ViewGroup start(Context context, String which, Consumer<String> print) throws Exception {
        systemUiProcess(context);

        FrameLayout panel = new FrameLayout(context);
        Robolectric.buildActivity(Activity.class).setup().get().setContentView(panel);
        Object plugin = Class.forName(PLUGIN + which).getConstructor().newInstance();
        print.accept("plug-in created in the system UI: " + plugin.getClass().getName());
        if (plugin instanceof PluginLock) {
            PluginLock lock = (PluginLock) plugin;
            lock.onCreate(context, context);
            PluginLockBasicManager manager = lock.getBasicManager();
            manager.setCallback(new Host(print));
            manager.setPanelView(panel);
            print.accept("plug-in lock on");
            manager.onPluginLockModeChanged(true);
        } else {
            PluginLockStar lock = (PluginLockStar) plugin;
            lock.onCreate(context, context);
            PluginLockStarBasicManager manager = lock.getBasicManager();
            manager.setCallback(new Host(print));
            manager.setPanelView(panel);
            print.accept("lock star on");
            manager.onLockStarModeChanged(true);
        }
        return panel;
    }

    /** The host's process: the platform-signed system UI package, whose uid the agent sees on a call. */
    public static void systemUiProcess(Context context) {
        Signature platform = new Signature("0102030405");
        for (String name : new String[] {"android", "com.android.systemui"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = name;
            info.signatures = new Signature[] {platform};
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = name;
            info.applicationInfo.uid = SYSTEM_UI_UID;
            shadowOf(context.getPackageManager()).installPackage(info);
        }
        shadowOf(context.getPackageManager()).setPackagesForUid(SYSTEM_UI_UID, "com.android.systemui");
        ShadowBinder.setCallingUid(SYSTEM_UI_UID);
    }

    /** The host's callback, for the plug-in lock and the lock star alike: prints each call. */
    private static final class Host implements PluginLockBasicManager.Callback, PluginLockStarBasicManager.Callback {
        private final Consumer<String> print;

        Host(Consumer<String> print) {
            this.print = print;
        }

        @Override public void setTimeOut(boolean enabled) { print.accept("host: setTimeOut " + enabled); }
        @Override public void setBiometricRecognition(boolean enabled) { print.accept("host: setBiometricRecognition " + enabled); }
        @Override public void setViewMode(int mode) { print.accept("host: setViewMode " + mode); }
        @Override public void userActivity() { print.accept("host: userActivity"); }
        @Override public void requestDismissKeyguard(Intent intent) { print.accept("host: requestDismissKeyguard " + intent); }
        @Override public void setPluginLockWallpaper(int which, int orientation, String wallpaper) {
            print.accept("host: setPluginLockWallpaper " + which + " " + orientation + " " + wallpaper);
        }
        @Override public void setPluginWallpaper(int screen, int which, int orientation, String wallpaper) {
            print.accept("host: setPluginWallpaper " + screen + " " + which + " " + orientation + " " + wallpaper);
        }
        @Override public void setWallpaperHints(String hints) { print.accept("host: setWallpaperHints " + hints); }
        @Override public void setWallpaperHints(String hints, boolean update) {
            print.accept("host: setWallpaperHints " + hints + " " + update);
        }
        @Override public void setDynamicLockData(String data) { print.accept("host: setDynamicLockData " + data); }
        @Override public void setRotationAllowed(boolean allowed) { print.accept("host: setRotationAllowed " + allowed); }
        @Override public void setScreenOrientation(boolean enabled, boolean portrait) {
            print.accept("host: setScreenOrientation " + enabled + " " + portrait);
        }
    }
}
