package com.samsung.android.mateagent.lockscreen.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.provider.Settings;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.samsung.android.mateagent.Accessory;
import com.samsung.android.mateagent.lockscreen.LockScreenStarter;
import com.samsung.systemui.splugins.lockstar.PluginLockStarBasicManager;
import com.samsung.systemui.splugins.pluginlock.PluginLockBasicManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The lock screen plug-ins as the system UI host drives them: the host creates the plug-in in its
 * process, hands it a callback and its panel, and switches the plug-in lock on and off. The
 * plug-in reads the activated accessory's content from the agent through MateProvider.
 */
@RunWith(RobolectricTestRunner.class)
public class PluginLockTest {
    private final Application context = RuntimeEnvironment.getApplication();
    private final List<String> host = new ArrayList<>();
    private FrameLayout panel;

    @Before
    public void setUp() throws Exception {
        Accessory.agreeLegal();
        Accessory.attach(true);
        Accessory.storeLockContent();
        Accessory.callFromSystemUi();
        panel = new FrameLayout(context);
        Robolectric.buildActivity(Activity.class).setup().get().setContentView(panel);
    }

    @Test
    public void thePluginLockShowsTheActivatedContentAndClearsItWhenSwitchedOff() throws Exception {
        FriendsPluginImplQ plugin = new FriendsPluginImplQ();
        plugin.onCreate(context, context);
        PluginLockBasicManager manager = plugin.getBasicManager();
        manager.setCallback(new HostQ());
        manager.setPanelView(panel);
        manager.onPluginLockModeChanged(true);
        Accessory.await(() -> host.stream().anyMatch(call -> call.startsWith("wallpaper 1")));

        assertSame(plugin.getTouchManager(), panel.getChildAt(0));
        assertClock(host.stream().filter(call -> call.startsWith("data ")).findFirst().get());
        assertTrue(host.stream().anyMatch(call -> call.startsWith("wallpaper 1 2 content://") && call.endsWith("wallpaper.jpg")));

        manager.onPluginLockModeChanged(false);
        assertTrue(host.contains("wallpaper -2 -1 null"));
        assertEquals(-1, panel.indexOfChild((FrameLayout) plugin.getTouchManager()));
    }

    @Test
    public void theLockStarPluginGivesTheOlderHostTheSameContent() throws Exception {
        FriendsPluginImplP plugin = new FriendsPluginImplP();
        plugin.onCreate(context, context);
        PluginLockStarBasicManager manager = plugin.getBasicManager();
        manager.setCallback(new HostP());
        manager.setPanelView(panel);
        manager.onLockStarModeChanged(true);
        Accessory.await(() -> host.stream().anyMatch(call -> call.startsWith("data ")));

        assertSame(plugin.getTouchManager(), panel.getChildAt(0));
        assertClock(host.stream().filter(call -> call.startsWith("data ")).findFirst().get());
        assertTrue(host.contains("rotation false"));
    }

    @Test
    public void withThePluginConnectedTheAgentSwitchesTheHostsDynamicLockOn() {
        new FriendsPluginImplQ().onCreate(context, context);
        FriendsLockManagerQ.getInstance(context).setAllowedNumber(20000);
        Accessory.await(() -> Settings.Secure.getInt(context.getContentResolver(), "friends_plugin_allowed_number", 0) == 20000);

        LockScreenStarter.startLockScreen();
        Accessory.await(() -> Settings.System.getInt(context.getContentResolver(), "lockstar_enabled", 0) == 20001);
        assertNull(shadowOf(context).getNextStartedActivity());
    }

    private static void assertClock(String call) throws Exception {
        JSONObject clock = new JSONObject(call.substring(5)).getJSONObject("service_box_info").getJSONObject("clock_info");
        assertEquals(2, clock.getInt("clock_type"));
        assertEquals(Gravity.CENTER, clock.getInt("gravity"));
    }

    /** The host's side of the plug-in lock: it records what the plug-in asks of it. */
    private class HostQ implements PluginLockBasicManager.Callback {
        @Override public void setTimeOut(boolean enabled) { }
        @Override public void setBiometricRecognition(boolean enabled) { }
        @Override public void setViewMode(int mode) { }
        @Override public void userActivity() { }
        @Override public void requestDismissKeyguard(Intent intent) { host.add("dismiss " + intent); }
        @Override public void setPluginLockWallpaper(int which, int orientation, String wallpaper) {
            host.add("wallpaper " + which + " " + orientation + " " + wallpaper);
        }
        @Override public void setPluginWallpaper(int screen, int which, int orientation, String wallpaper) { }
        @Override public void setWallpaperHints(String hints) { }
        @Override public void setDynamicLockData(String data) { host.add("data " + data); }
        @Override public void setRotationAllowed(boolean allowed) { host.add("rotation " + allowed); }
        @Override public void setScreenOrientation(boolean enabled, boolean portrait) { }
    }

    private class HostP implements PluginLockStarBasicManager.Callback {
        @Override public void setTimeOut(boolean enabled) { }
        @Override public void setBiometricRecognition(boolean enabled) { }
        @Override public void setViewMode(int mode) { }
        @Override public void userActivity() { }
        @Override public void requestDismissKeyguard(Intent intent) { host.add("dismiss " + intent); }
        @Override public void setPluginLockWallpaper(int which, int orientation, String wallpaper) {
            host.add("wallpaper " + which + " " + orientation + " " + wallpaper);
        }
        @Override public void setWallpaperHints(String hints, boolean update) { }
        @Override public void setDynamicLockData(String data) { host.add("data " + data); }
        @Override public void setRotationAllowed(boolean allowed) { host.add("rotation " + allowed); }
    }
}
