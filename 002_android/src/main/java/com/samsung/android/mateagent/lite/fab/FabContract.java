/*
 * Lets a floating-button controller read the status bar height and window layout params, move its
 * window view and close the host.
 */
package com.samsung.android.mateagent.lite.fab;

import android.view.WindowManager;
import android.widget.FrameLayout;

public interface FabContract {
    interface Host {
        int getStatusBarHeight();
        WindowManager.LayoutParams getLayoutParams();
        void updateLayout(FrameLayout view, WindowManager.LayoutParams layoutParams);
        void finish();
    }
}
