/*
 * Stand-in for the system UI plug-in host interface com.samsung.systemui.splugins.lockstar.PluginLockStar, which no
 * registry serves. The host is not rebuilt: the lock star plug-in that the host creates, asks for its managers and destroys.
 */
package com.samsung.systemui.splugins.lockstar;

import android.content.Context;

public interface PluginLockStar {
    /** sysuiContext: the host's context; pluginContext: the plug-in package's context. */
    void onCreate(Context sysuiContext, Context pluginContext);

    void onDestroy();

    int getVersion();

    PluginLockStarBasicManager getBasicManager();

    PluginLockStarTouchManager getTouchManager();

    PluginLockStarIndicationTextManager getIndicationTextManager();

    PluginLockStarAppShortcutManager getAppShortcutManager();

    PluginLockStarTaskShortcutManager getTaskShortcutManager();

    PluginLockStarNotificationManager getNotificationManager();

    PluginLockStarStatusBarManager getStatusBarManager();

    PluginLockStarFaceWidgetManager getFaceWidgetManager();
}
