/*
 * Tracks which components are currently active, so that a scheduled job can tell whether the app
 * is in use. The callbacks installed by register mark activities active on resume and inactive on
 * pause. Other objects report through ComponentIdleListener. Both paths key one shared map by the
 * name from getComponentName, and the app counts as idle only when that map is empty.
 */
package com.samsung.android.mateagent.scheduled;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.ArrayMap;

import com.samsung.android.mateagent.lockscreen.LockScreenActivity;
import com.samsung.android.matecommon.library.util.Logger2;

import java.util.Map;

public final class JobIdleMonitor {
    private static final String TAG = "JobIdleMonitor";
    private static boolean registered;
    /**
     * Maps a component name to the wall-clock time it was first marked active; each name appears
     * at most once.
     */
    private static final Map<String, Long> activeComponents = new ArrayMap<>();

    public static boolean isRegistered() {
        return registered;
    }

    /**
     * In debug builds this also logs how long each still-active component has been active, e.g. an
     * entry stored at 1000 and checked at 4000 logs 3000ms.
     */
    public static boolean isIdle() {
        int size = activeComponents.size();
        Logger2.debug(TAG, "isIdle %d", size);
        if (Logger2.isDebugEnabled() && size != 0) {
            final long curTime = System.currentTimeMillis();
            activeComponents.entrySet().forEach(entry -> {
                logActiveComponent(curTime, entry);
            });
        }
        return size == 0;
    }

    private static void logActiveComponent(long curTime, Map.Entry<String, Long> entry) {
        Logger2.debug(TAG, "active component:%s (%dms)", entry.getKey(), curTime - entry.getValue());
    }

    /**
     * Only resume and pause do anything; the other callbacks are empty. Calling this twice would
     * add a second callback, but the key checks in markActive and markInactive turn the duplicate
     * marks into no-ops.
     */
    public static void register(Application application) {
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public final void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public final void onActivityStarted(Activity activity) {
            }

            @Override
            public final void onActivityResumed(Activity activity) {
                if (Logger2.isDebugEnabled() && "onActivityResumed" != null && activity != null) {
                    Logger2.info(TAG, "onActivityResumed" + " - " + getComponentName(activity));
                }
                // The lock screen is never tracked, so showing it does not stop the app from being
                // idle.
                if (activity instanceof LockScreenActivity) {
                    return;
                }
                Logger2.info(TAG, "onActivityResumed " + markActive(activity));
            }

            @Override
            public final void onActivityPaused(Activity activity) {
                if (Logger2.isDebugEnabled() && "onActivityPaused" != null && activity != null) {
                    Logger2.info(TAG, "onActivityPaused" + " - " + getComponentName(activity));
                }
                if (activity instanceof LockScreenActivity) {
                    return;
                }
                Logger2.info(TAG, "onActivityPaused " + markInactive(activity));
            }

            @Override
            public final void onActivityStopped(Activity activity) {
            }

            @Override
            public final void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public final void onActivityDestroyed(Activity activity) {
            }
        });
    }

    /**
     * Strings pass through unchanged as caller-chosen keys. Other objects use their class name
     * with the package prefix cut, so com.samsung.android.mateagent.lockscreen.LockScreenActivity
     * becomes .lockscreen.LockScreenActivity. Null gives null, which both mark methods skip.
     */
    private static String getComponentName(Object component) {
        if (component == null) {
            return null;
        }
        if (component instanceof String) {
            return (String) component;
        }
        String name = component.getClass().getName();
        String PREFIX = "com.samsung.android.mateagent";
        if (name.startsWith(PREFIX)) {
            return name.substring(PREFIX.length());
        }
        return name;
    }

    /**
     * Keeps the first activation time, so repeated marks don't reset it; returns how many
     * components are active afterwards.
     */
    static int markActive(Object component) {
        String name = getComponentName(component);
        if (!TextUtils.isEmpty(name) && !activeComponents.containsKey(name)) {
            activeComponents.put(name, System.currentTimeMillis());
        }
        return activeComponents.size();
    }

    /**
     * Marks are not counted: one inactive mark removes the name however many times it was marked
     * active.
     */
    static int markInactive(Object component) {
        String name = getComponentName(component);
        if (!TextUtils.isEmpty(name) && activeComponents.containsKey(name)) {
            activeComponents.remove(name);
        }
        return activeComponents.size();
    }

}
