package com.samsung.android.mateagent.lockscreen.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.provider.Settings;
import android.view.Gravity;
import android.view.ViewGroup;

import com.samsung.android.mateagent.Accessory;
import com.samsung.android.mateagent.lockscreen.LockScreenStarter;

import host.PluginHost;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The lock screen plug-ins as the system UI host (stubs' host.PluginHost) drives them: the host
 * creates the plug-in in its process, hands it a callback and its panel, and switches the plug-in
 * lock on. The plug-in reads the activated accessory's content from the agent through MateProvider.
 */
@RunWith(RobolectricTestRunner.class)
public class PluginLockTest {
    private static final String DATA = "host: setDynamicLockData ";
    private final Application context = RuntimeEnvironment.getApplication();
    private final List<String> host = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        Accessory.agreeLegal();
        Accessory.attach(true);
        Accessory.storeLockContent();
    }

    @Test
    public void thePluginLockShowsTheActivatedContentAndClearsItWhenSwitchedOff() throws Exception {
        ViewGroup panel = PluginHost.start(context, "Q", host::add);
        Accessory.await(() -> host.stream().anyMatch(call -> call.startsWith("host: setPluginLockWallpaper 1")));

        FriendsLockManagerQ manager = FriendsLockManagerQ.getInstance(context);
        assertSame(manager.getContainer(), panel.getChildAt(0));
        assertClock(host.stream().filter(call -> call.startsWith(DATA)).findFirst().get());
        assertTrue(host.stream().anyMatch(call -> call.startsWith("host: setPluginLockWallpaper 1 2 content://")
                && call.endsWith("wallpaper.jpg")));

        manager.onPluginLockModeChanged(false);
        assertTrue(host.contains("host: setPluginLockWallpaper -2 -1 null"));
        assertEquals(-1, panel.indexOfChild(manager.getContainer()));
    }

    @Test
    public void theLockStarPluginGivesTheOlderHostTheSameContent() throws Exception {
        ViewGroup panel = PluginHost.start(context, "P", host::add);
        Accessory.await(() -> host.stream().anyMatch(call -> call.startsWith(DATA)));

        assertSame(FriendsLockManagerP.getInstance(context).getContainer(), panel.getChildAt(0));
        assertClock(host.stream().filter(call -> call.startsWith(DATA)).findFirst().get());
        assertTrue(host.contains("host: setRotationAllowed false"));
    }

    @Test
    public void withThePluginConnectedTheAgentSwitchesTheHostsDynamicLockOn() throws Exception {
        PluginHost.start(context, "Q", host::add);
        FriendsLockManagerQ.getInstance(context).setAllowedNumber(20000);
        Accessory.await(() -> Settings.Secure.getInt(context.getContentResolver(), "friends_plugin_allowed_number", 0) == 20000);

        LockScreenStarter.startLockScreen();
        Accessory.await(() -> Settings.System.getInt(context.getContentResolver(), "lockstar_enabled", 0) == 20001);
        assertNull(shadowOf(context).getNextStartedActivity());
    }

    private static void assertClock(String call) throws Exception {
        JSONObject clock = new JSONObject(call.substring(DATA.length())).getJSONObject("service_box_info").getJSONObject("clock_info");
        assertEquals(2, clock.getInt("clock_type"));
        assertEquals(Gravity.CENTER, clock.getInt("gravity"));
    }
}
