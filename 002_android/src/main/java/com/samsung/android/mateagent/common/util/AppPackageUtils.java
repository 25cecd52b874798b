package com.samsung.android.mateagent.common.util;

import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

import com.samsung.android.matecommon.library.util.Logger2;

import java.util.List;

/**
 * Tasks of other apps: whether an app already has one, and bringing it back to the front.
 */
public final class AppPackageUtils {
    private AppPackageUtils() {
    }

    /**
     * Whether any running task was started from the package (its base activity belongs to it).
     */
    public static boolean hasRunningTask(Context context, String packageName) {
        return findTaskId(context, packageName) != -1;
    }

    /**
     * Moves the package's running task to the front as it was left. With no running task the app
     * is started from its launcher entry in a new task; without one, ActivityNotFoundException is
     * thrown.
     */
    public static void bringTaskToFront(Context context, String packageName) {
        int taskId = findTaskId(context, packageName);
        if (taskId != -1) {
            Logger2.logVerbose("AppPackageUtils", "bringTaskToFront task %d of %s", taskId, packageName);
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            activityManager.moveTaskToFront(taskId, 0);
            return;
        }
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent == null) {
            throw new ActivityNotFoundException("no launcher entry in " + packageName);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private static int findTaskId(Context context, String packageName) {
        if (packageName == null) {
            return -1;
        }
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager == null) {
            return -1;
        }
        List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(Integer.MAX_VALUE);
        for (ActivityManager.RunningTaskInfo task : tasks) {
            if (task.baseActivity != null && packageName.equals(task.baseActivity.getPackageName())) {
                return task.id;
            }
        }
        return -1;
    }
}
