/*
 * Applies window flags for showing over the lock screen, dimming behind an overlay, and extending
 * into the display cutout. isDisplayCutoutSupported checks for the cutout field by reflection and
 * gates the cutout setting both here and in ViewUtil.addRootView.
 */
package com.samsung.android.mateagent.common.util;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;

public final class WindowUtil {

    public static void applyLockScreenFlags(Activity activity, Window window) {
        // setTurnScreenOn exists from API 27, while FLAG_TURN_SCREEN_ON below is added on every
        // version.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            activity.setTurnScreenOn(true);
        }
        window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    public static void applyOverlayFlags(Window window) {
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        // Dim amount runs from 0 for no dimming to 1 for fully dark; it applies because
        // FLAG_DIM_BEHIND is set.
        window.setDimAmount(0.8f);
        // This flag lets the window draw the system bar backgrounds, so the transparent navigation
        // bar colour set next takes effect.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setNavigationBarColor(Color.TRANSPARENT);
    }

    static boolean isDisplayCutoutSupported() {
        // checked by reflection whether LayoutParams has the cutout mode field
        try {
            LayoutParams.class.getField("layoutInDisplayCutoutMode");
            return true;
        } catch (NoSuchFieldException | SecurityException e) {
            return false;
        }
    }

    /**
     * The field is assigned only where reflection found it, so platforms whose LayoutParams lack
     * it skip the assignment.
     */
    public static void enableCutoutMode(Window window) {
        if(isDisplayCutoutSupported()) {
            LayoutParams lp = window.getAttributes();
            lp.layoutInDisplayCutoutMode = 1; // LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
        }
    }
}
