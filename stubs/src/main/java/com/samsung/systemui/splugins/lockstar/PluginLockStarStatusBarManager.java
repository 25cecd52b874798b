/*
 * Stand-in for the system UI plug-in host interface com.samsung.systemui.splugins.lockstar.PluginLockStarStatusBarManager, which no
 * registry serves. The host is not rebuilt: the lock star status bar manager; the host gives it the status bar padding and its callback.
 */
package com.samsung.systemui.splugins.lockstar;

public interface PluginLockStarStatusBarManager {
    void setCallback(Callback callback);

    void setStatusBarPadding(int left, int right);

    /** What the plug-in asks of the host for the status bar. */
    interface Callback {
    }
}
