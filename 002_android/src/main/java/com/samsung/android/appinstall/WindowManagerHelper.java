package com.samsung.android.appinstall;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.util.Log;

/**
 * The window manager's system key request: while an activity holds a key (HOME, RECENTS), the key
 * is sent to it instead of doing its system action. The platform call exists on the devices the
 * agent is made for; elsewhere the request is logged and has no effect.
 */
public final class WindowManagerHelper {
    public static void requestSystemKeyEvent(int keyCode, Context context, boolean request) {
        if (!(context instanceof Activity)) {
            Log.w("WindowManager", "requestSystemKeyEvent needs an activity");
            return;
        }
        ComponentName component = ((Activity) context).getComponentName();
        try {
            Object windowManager = Class.forName("android.view.WindowManagerGlobal")
                    .getMethod("getWindowManagerService").invoke(null);
            windowManager.getClass().getMethod("requestSystemKeyEvent", int.class, ComponentName.class, boolean.class)
                    .invoke(windowManager, keyCode, component, request);
        } catch (Throwable th) {
            Log.w("WindowManager", "requestSystemKeyEvent(" + keyCode + ", " + request + ") failed: " + th);
        }
    }
}
