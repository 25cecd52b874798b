/*
 * Stand-in for the system UI plug-in host interface com.samsung.systemui.splugins.pluginlock.PluginLock, which no
 * registry serves. The host is not rebuilt: the lock screen plug-in that the host creates, asks for its managers and destroys.
 */
package com.samsung.systemui.splugins.pluginlock;

import android.content.Context;

public interface PluginLock {
    /** sysuiContext: the host's context; pluginContext: the plug-in package's context. */
    void onCreate(Context sysuiContext, Context pluginContext);

    void onDestroy();

    int getVersion();

    PluginLockBasicManager getBasicManager();

    PluginLockTouchManager getTouchManager();
}
