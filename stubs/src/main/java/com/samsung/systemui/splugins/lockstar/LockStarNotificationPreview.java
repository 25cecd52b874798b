/*
 * Stand-in for the system UI plug-in host interface com.samsung.systemui.splugins.lockstar.LockStarNotificationPreview, which no
 * registry serves. The host is not rebuilt: the preview of one notification that the host hands to the plug-in.
 */
package com.samsung.systemui.splugins.lockstar;

public interface LockStarNotificationPreview {
}
