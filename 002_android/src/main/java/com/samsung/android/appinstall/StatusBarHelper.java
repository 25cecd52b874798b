package com.samsung.android.appinstall;

import android.content.Context;
import android.util.Log;

/**
 * The hidden StatusBarManager: closes the notification shade.
 */
public final class StatusBarHelper {
    public static void collapseStatusBarPanels(Context context) {
        try {
            Object statusBar = context.getSystemService("statusbar");
            if (statusBar != null) {
                statusBar.getClass().getMethod("collapsePanels").invoke(statusBar);
            }
        } catch (Throwable th) {
            Log.w("StatusBarManager", "collapsePanels failed: " + th);
        }
    }
}
