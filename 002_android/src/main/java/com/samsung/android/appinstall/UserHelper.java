/*
 * Calls a hidden static ActivityManager method by reflection and returns its Integer as the
 * current user id; any Throwable, or a null result, logs that the call is unavailable and gives
 * -1.
 */
package com.samsung.android.appinstall;

import android.app.ActivityManager;
import android.util.Log;

import java.lang.reflect.Method;

public final class UserHelper {
    public static int getCurrentUserId() {
        int currentUserId = -1;
        try {
            Method semGetCurrentUser = Class.forName(ActivityManager.class.getName())
                    .getDeclaredMethod("semGetCurrentUser");
            Object invoke = semGetCurrentUser.invoke(null);
            Log.i("ActivityManager", "semGetCurrentUser(), semGetCurrentUser called");
            if (invoke != null) {
                return ((Integer) invoke).intValue();
            }
        } catch (Throwable th) {
            th.printStackTrace();
        }
        Log.i("ActivityManager", "semGetCurrentUser(), semGetCurrentUser() api is not available");
        return currentUserId;
    }
}
