/*
 * Stand-in for the system UI plug-in host interface com.samsung.systemui.splugins.lockstar.PluginLockStarTouchManager, which no
 * registry serves. The host is not rebuilt: the host hands the lock screen's touch events to the plug-in through it.
 */
package com.samsung.systemui.splugins.lockstar;

import android.view.MotionEvent;

public interface PluginLockStarTouchManager {
    boolean isIntercepting();

    boolean isTouchOnItemViewArea(MotionEvent event);

    boolean onTouchEvent(MotionEvent event);

    void setIntercept(boolean intercept);

    boolean onAnimatorTouchEvent(MotionEvent event);

    void setFullscreenMode(boolean fullscreen);
}
