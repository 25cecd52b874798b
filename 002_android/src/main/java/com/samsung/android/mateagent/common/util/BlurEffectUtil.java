/*
 * Shows a caller-supplied view group as a full-screen overlay window that dims whatever lies
 * behind it, and removes it again. enableBlurEffect and disableBlurEffect must be given the same
 * view group. Any window manager exception in either method is logged and swallowed.
 */
package com.samsung.android.mateagent.common.util;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.samsung.android.matecommon.library.util.Logger2;

public final class BlurEffectUtil {

    public static void enableBlurEffect(Context context, ViewGroup viewGroup){
        Logger2.logVerbose("BlurEffectUtil", "enableBlurEffect");

        final WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        // keyguard dialog window type
        layoutParams.type = 2009;
        layoutParams.format = PixelFormat.TRANSPARENT;
        // The window is not focusable, so key input stays with the windows below it. The status
        // and navigation bars are translucent, so the overlay reaches under them.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION;
        // Dimming what lies behind the window, at the 0.3 amount set below, gives the dark
        // backdrop.
        layoutParams.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        stubs.SemMethods.run(layoutParams, "semAddExtensionFlags", 64);
        layoutParams.dimAmount = 0.3f;
        // From API 28 the window may also extend into short-edge display cutouts.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            layoutParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
        try {
            ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).addView(viewGroup, layoutParams);
        } catch (Exception e) {
            Logger2.logErrorNoFile("BlurEffectUtil", e.getLocalizedMessage());
        }
    }

    public static void disableBlurEffect(Context context, ViewGroup viewGroup) {
        Logger2.logVerbose("BlurEffectUtil", "disableBlurEffect");

        try {
            ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).removeViewImmediate(viewGroup);
        } catch (Exception e) {
            Logger2.logErrorNoFile("BlurEffectUtil", e.getLocalizedMessage());
        }
    }
}
