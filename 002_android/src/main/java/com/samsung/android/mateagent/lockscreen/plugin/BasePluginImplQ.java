/*
 * Handles the lifecycle of the PluginLock plugin. On create, it first tears down any existing
 * DependencyContainer, then has the one built from the host context inject this object's fields.
 * It reports the connection to LockEnabledChecker with the host's PluginLock version, read by
 * reflection from SPluginVersions. Disconnecting reports version 0 and destroys the container, but
 * only while DependencyContainer.isDestroyed() is false, so a second disconnect does nothing.
 */
package com.samsung.android.mateagent.lockscreen.plugin;

import android.content.Context;
import android.util.Log;

import com.samsung.android.mateagent.lockscreen.usecase.DependencyContainer;
import com.samsung.android.mateagent.lockscreen.usecase.LockEnabledChecker;
import com.samsung.systemui.splugins.SPluginVersions;
import com.samsung.systemui.splugins.pluginlock.PluginLock;

import java.lang.reflect.Field;

public abstract class BasePluginImplQ implements PluginLock {
    private static final String TAG = "BasePluginImplQ";

    @Override
    public void onCreate(Context pluginContext, Context hostContext) {
        connectPluginLock(hostContext);
    }

    @Override
    public void onDestroy() {
        disconnectPluginLock();
    }

    /**
     * Establishes the connection with the PluginLock service part of SystemUi.
     *
     * @param context for constructing objects
     */
    private void connectPluginLock(Context context) {
        // Drop any previous connection before connecting.
        disconnectPluginLock();
        // Injection runs only after the disconnect above, so fields come from the newly built
        // container.
        DependencyContainer.getInstanceWithContext(context).injectFields(true, this);
        saveConnectionInfo(true);
    }
    private void disconnectPluginLock() {
        // The guard keeps onDestroy and the reconnect in onCreate from destroying an already
        // destroyed container.
        if (!DependencyContainer.isDestroyed()) {
            saveConnectionInfo(false);
            DependencyContainer.getInstance().destroy();
        }
    }

    /**
     * Get a SystemUi plugin version from SPluginVersions.
     *
     * @return "VERSION_PLUGIN_LOCK" field value or 0
     */
    private int getSystemUiPluginVersion() {
        int result = 0;
        // The field is read by reflection; any failure is logged and the version stays 0.
        Class<?> sPluginVersionsClass = new SPluginVersions().getClass();
        try {
            Field field = sPluginVersionsClass.getDeclaredField("VERSION_PLUGIN_LOCK");
            field.setAccessible(true);
            result = field.getInt(null);
        } catch (Exception e) {
            Log.w(TAG, e.toString());
        }

        return result;
    }

    private void saveConnectionInfo(boolean isConnected) {
        Log.i(TAG, "saveConnectionInfo()");
        // A disconnect always reports version 0.
        int version = isConnected ? getSystemUiPluginVersion() : 0;
        new LockEnabledChecker().isLockEnabled(version);
    }

    @Override
    public int getVersion() {
        // Fixed plugin version returned to the host.
        return 3000;
    }
}
