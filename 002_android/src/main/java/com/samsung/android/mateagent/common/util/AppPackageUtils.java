package com.samsung.android.mateagent.common.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;

import com.samsung.android.matecommon.library.util.Logger2;

import java.util.List;

/**
 * Task helpers: whether a package has a running task, bringing that task to the front, starting
 * a package and going to the home screen.
 */
public final class AppPackageUtils {
    private static final String TAG = "AppPackageUtils";

    private AppPackageUtils() {
    }

    public static boolean hasRunningTask(Context context, String packageName) {
        return findTaskId(context, packageName) != -1;
    }

    public static boolean isTaskRunning(Context context, String packageName) {
        return hasRunningTask(context, packageName);
    }

    /**
     * Moves the package's task to the front; without a task the package is started.
     */
    public static void bringTaskToFront(Context context, String packageName) {
        int taskId = findTaskId(context, packageName);
        if (taskId == -1) {
            startPackage(context, packageName);
            return;
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        am.moveTaskToFront(taskId, 0);
    }

    public static void bringAppToFront(Context context, String packageName) {
        bringTaskToFront(context, packageName);
    }

    public static void startPackage(Context context, String packageName) {
        Intent intent = packageName == null ? null : context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent == null) {
            Logger2.logWarnNoFile(TAG, "no launch intent for " + packageName);
            return;
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        context.startActivity(intent);
    }

    public static void goToHome(Context context) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void startHome(Context context) {
        goToHome(context);
    }

    public static void startHomeActivity(Context context) {
        goToHome(context);
    }

    /**
     * The id of a running task whose base or top activity belongs to the package, or -1.
     */
    private static int findTaskId(Context context, String packageName) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null || packageName == null) {
            return -1;
        }
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(Integer.MAX_VALUE);
        if (tasks != null) {
            for (ActivityManager.RunningTaskInfo task : tasks) {
                if ((task.baseActivity != null && packageName.equals(task.baseActivity.getPackageName()))
                        || (task.topActivity != null && packageName.equals(task.topActivity.getPackageName()))) {
                    return task.id;
                }
            }
        }
        return -1;
    }
}
