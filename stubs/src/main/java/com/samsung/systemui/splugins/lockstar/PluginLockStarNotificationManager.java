/*
 * Stand-in for the system UI plug-in host interface com.samsung.systemui.splugins.lockstar.PluginLockStarNotificationManager, which no
 * registry serves. The host is not rebuilt: the lock star notification manager; the host gives it the notification previews and its callback.
 */
package com.samsung.systemui.splugins.lockstar;

import java.util.ArrayList;

public interface PluginLockStarNotificationManager {
    void setCallback(Callback callback);

    void setLockStarNotificationPreviewArray(ArrayList<LockStarNotificationPreview> array);

    void setLockStarNotificationView(LockStarNotificationPreview view);

    /** What the plug-in asks of the host for notifications. */
    interface Callback {
    }
}
