/*
 * Handles the lifecycle of the LockStar plugin. On create, the DependencyContainer built from the
 * host context injects this object's fields, and the connection is reported to LockEnabledChecker
 * along with the host's LockStar version, read by reflection from SPluginVersions. On destroy, a
 * disconnect is reported with version 0 and the container is destroyed, but only while
 * DependencyContainer.isDestroyed() is false.
 */
package com.samsung.android.mateagent.lockscreen.plugin;

import android.content.Context;

import com.samsung.android.mateagent.lockscreen.usecase.DependencyContainer;
import com.samsung.android.mateagent.lockscreen.usecase.LockEnabledChecker;
import com.samsung.android.matecommon.library.util.Logger2;
import com.samsung.systemui.splugins.SPluginVersions;
import com.samsung.systemui.splugins.lockstar.PluginLockStar;

import java.lang.reflect.Field;

public abstract class BasePluginImplP implements PluginLockStar {
    private static final String TAG = "BasePluginImplP";

    @Override
    public void onCreate(Context pluginContext, Context hostContext) {
        DependencyContainer.getInstanceWithContext(hostContext).injectFields(true, this);
        saveConnectionInfo(true);
    }

    @Override
    public void onDestroy() {
        if (!DependencyContainer.isDestroyed()) {
            saveConnectionInfo(false);
            DependencyContainer.getInstance().destroy();
        }
    }

    /**
     * Get a SystemUi plugin version from SPluginVersions.
     *
     * @return "VERSION_LOCKSTAR" field value or 0
     */
    private int getSystemUiPluginVersion() {
        int result = 0;
        // Read by reflection; a missing or non-int field is logged and leaves the result at 0.
        Class<?> sPluginVersionsClass = new SPluginVersions().getClass();
        try {
            Field field = sPluginVersionsClass.getDeclaredField("VERSION_LOCKSTAR");
            field.setAccessible(true);
            result = field.getInt(null);
        } catch (Exception e) {
            Logger2.logWarnNoFile(TAG, e.toString());
        }

        return result;
    }

    private void saveConnectionInfo(boolean isConnected) {
        // A disconnect always reports version 0.
        int version = isConnected ? getSystemUiPluginVersion() : 0;
        new LockEnabledChecker().isLockEnabled(version);
    }

    @Override
    public int getVersion() {
        // Fixed plugin version returned to the host.
        return 2032;
    }
}
