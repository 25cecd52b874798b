/*
 * Tracks views added directly through the WindowManager so they can later be removed one by one or
 * all at once. addRootView applies the short-edges cutout mode when supported, adds the view
 * through the window service of the application context and records it; removeRootView only
 * removes views it has recorded. The list is static and is created on the first add.
 */
package com.samsung.android.mateagent.common.util;

import android.content.Context;
import android.view.View;
import android.view.WindowManager;

import com.samsung.android.mateagent.util.context.AppContextHolder;
import com.samsung.android.matecommon.library.util.Logger2;

import java.util.ArrayList;

public final class ViewUtil {
    private static ArrayList<View> rootViews;

    public static void removeAllRootViews() {
        Logger2.logVerbose("WindowUtil", "Clear All Root view");
        if (rootViews != null) {
            // iterate over a copy, removeRootView() modifies rootViews
            for (View view : new ArrayList<>(rootViews)) {
                removeRootView(view, true);
            }
        }
    }

    /**
     * The list is created even when the call then returns early for a null context, view or
     * params.
     */
    public static void addRootView(View view, WindowManager.LayoutParams layoutParams) {
        if (rootViews == null) {
            rootViews = new ArrayList<>();
        }
        Context context = AppContextHolder.getContext();
        if (null == context || null == view || null == layoutParams) {
            return;
        }

        if (WindowUtil.isDisplayCutoutSupported()) {
            layoutParams.layoutInDisplayCutoutMode = 1;  //LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
        }
        final WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // The view is recorded only after addView returns, so a throwing addView leaves it
        // untracked.
        manager.addView(view, layoutParams);

        rootViews.add(view);
        Logger2.logVerbose("WindowUtil", "View added : " + view.toString());
    }

    /**
     * useImmediate chooses removeViewImmediate, which removes the view synchronously, instead of
     * removeView.
     */
    public static void removeRootView(View view, boolean useImmediate) {
        if (rootViews == null) {
            return;
        }
        Context context = AppContextHolder.getContext();
        if (null == context || null == view) {
            return;
        }

        final WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (rootViews.contains(view)) {
            // The view leaves the list before removal is attempted, so a WindowManager exception
            // still drops it from tracking and is only logged.
            rootViews.remove(view);
            try {
                if (useImmediate) {
                    manager.removeViewImmediate(view);
                } else {
                    manager.removeView(view);
                }
                Logger2.logVerbose("WindowUtil", "removed : " + view.toString());

            } catch (Exception e) {
                Logger2.logWarnNoFile("WindowUtil", e.toString());
            }
        } else {
            Logger2.logVerbose("WindowUtil", view.toString() + " does not exist");
        }
    }

    /**
     * Repeatedly removes the head of the list and relies on each removeRootView call taking that
     * view out of rootViews for the loop to end.
     */
    public static void clearRootViews() {
        if (rootViews != null) {

            while (!rootViews.isEmpty()) {
                removeRootView(rootViews.get(0), true);
            }

        }

    }
}
