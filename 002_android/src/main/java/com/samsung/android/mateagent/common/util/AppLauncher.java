package com.samsung.android.mateagent.common.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import com.samsung.android.matecommon.library.util.Logger2;

/**
 * Starts apps, their store pages and the system settings screens the agent points the user to.
 */
public final class AppLauncher {
    private static final String TAG = "AppLauncher";

    private AppLauncher() {
    }

    /**
     * The launch intent of the package with the extras added; null when the package has no
     * launcher activity.
     */
    public static Intent buildIntent(Context context, String packageName, Bundle extras) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent != null) {
            intent.putExtras(extras);
        }
        return intent;
    }

    /**
     * Opens the package's store page, where the user can update it.
     */
    public static void launch(Activity activity, String packageName) {
        openStore(activity, packageName);
    }

    /**
     * Starts the package's launcher activity; a package that can't be launched gets its store
     * page instead.
     */
    public static void launchApp(Context context, String packageName) {
        Intent intent = packageName == null ? null : context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent == null) {
            openStoreDetails(context, packageName);
            return;
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Starts the given activity of the package; false when it can't be started.
     */
    public static boolean launchApp(Context context, String packageName, String className) {
        try {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.setComponent(new ComponentName(packageName, className));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException | SecurityException | IllegalArgumentException e) {
            Logger2.logWarnNoFile(TAG, "launchApp failed : " + e);
            return false;
        }
    }

    public static void launchNetworkSettings(Activity activity) {
        startSafely(activity, new Intent(Settings.ACTION_WIRELESS_SETTINGS));
    }

    /**
     * The agent is updated from its store page.
     */
    public static void launchUpdateSettings(Activity activity) {
        openStore(activity, activity.getPackageName());
    }

    public static void openInstallPage(Context context, String packageName) {
        openStoreDetails(context, packageName);
    }

    public static void openStore(Activity activity, String packageName) {
        startSafely(activity, storeIntent(packageName));
    }

    public static void openStoreDetails(Context context, String packageName) {
        Intent intent = storeIntent(packageName);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startSafely(context, intent);
    }

    private static Intent storeIntent(String packageName) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
    }

    /**
     * A device without an app for the intent only gets a log line.
     */
    private static void startSafely(Context context, Intent intent) {
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Logger2.logWarnNoFile(TAG, "no activity for " + intent);
        }
    }
}
