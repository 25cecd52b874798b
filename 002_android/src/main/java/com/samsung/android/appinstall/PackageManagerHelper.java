package com.samsung.android.appinstall;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * The package manager's home activity calls: which launcher is the preferred home, and making the
 * device's own launcher the preferred one again.
 */
public final class PackageManagerHelper {
    private static final ComponentName DEVICE_LAUNCHER = new ComponentName("com.sec.android.app.launcher",
            "com.sec.android.app.launcher.activities.LauncherActivity");

    /**
     * Returns the preferred home activity, or null when there is none.
     */
    public static ComponentName getHomeActivity(Context context) {
        try {
            return context.getPackageManager().getHomeActivities(new ArrayList<>());
        } catch (Throwable th) {
            Log.w("PackageManager", "getHomeActivities failed: " + th);
            return null;
        }
    }

    /**
     * Makes the device's launcher the preferred home among all home activities.
     */
    public static void replacePreferredHomeActivity(Activity activity) {
        PackageManager pm = activity.getPackageManager();
        Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
        List<ResolveInfo> homes = pm.queryIntentActivities(home, PackageManager.MATCH_DEFAULT_ONLY);
        ComponentName[] set = new ComponentName[homes.size()];
        for (int i = 0; i < set.length; i++) {
            set[i] = new ComponentName(homes.get(i).activityInfo.packageName, homes.get(i).activityInfo.name);
        }
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_HOME);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        try {
            pm.replacePreferredActivity(filter, IntentFilter.MATCH_CATEGORY_EMPTY, set, DEVICE_LAUNCHER);
        } catch (Throwable th) {
            Log.w("PackageManager", "replacePreferredActivity failed: " + th);
        }
    }
}
