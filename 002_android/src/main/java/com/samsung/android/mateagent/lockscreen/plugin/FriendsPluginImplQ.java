/*
 * Plugs a lock-screen layer into a host that loads it against PluginLock version 3000. onCreate
 * gets a FriendsLockManagerQ from the plugin context and passes it the host context. That manager
 * answers as the basic manager and its container as the touch manager, and both need onCreate to
 * have run first. onDestroy tears the manager down before the base class does.
 */
package com.samsung.android.mateagent.lockscreen.plugin;

import android.content.Context;
import android.util.Log;

import com.samsung.systemui.splugins.annotations.Requires;
import com.samsung.systemui.splugins.pluginlock.PluginLock;
import com.samsung.systemui.splugins.pluginlock.PluginLockBasicManager;
import com.samsung.systemui.splugins.pluginlock.PluginLockTouchManager;

@Requires(target = PluginLock.class, version = 3000)
public class FriendsPluginImplQ extends BasePluginImplQ {
    private static final String TAG = "FriendsPluginImplQ";
    private FriendsLockManagerQ mManager;

    @Override
    public void onCreate(Context appContext, Context pluginContext) {
        super.onCreate(appContext, pluginContext);
        Log.i(TAG, "onCreate()");
        mManager = FriendsLockManagerQ.getInstance(pluginContext);
        mManager.setSystemUiContext(appContext);
    }

    @Override
    public void onDestroy() {
        Log.i(TAG, "onDestroy()");
        if (mManager != null) {
            mManager.onDestroy(true);
        }
        super.onDestroy();
    }

    @Override
    public PluginLockBasicManager getBasicManager() {
        return mManager;
    }

    @Override
    public PluginLockTouchManager getTouchManager() {
        return mManager.getContainer();
    }
}
