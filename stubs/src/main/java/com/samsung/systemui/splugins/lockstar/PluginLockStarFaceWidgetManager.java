/*
 * Stand-in for the system UI plug-in host interface com.samsung.systemui.splugins.lockstar.PluginLockStarFaceWidgetManager, which no
 * registry serves. The host is not rebuilt: a lock star item manager; the plug-in receives the host's callback for it.
 */
package com.samsung.systemui.splugins.lockstar;

public interface PluginLockStarFaceWidgetManager {
    void setCallback(Callback callback);

    /** What the plug-in asks of the host for this item. */
    interface Callback {
    }
}
