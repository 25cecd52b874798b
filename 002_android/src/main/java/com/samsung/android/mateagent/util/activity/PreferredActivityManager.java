package com.samsung.android.mateagent.util.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.samsung.android.matecommon.library.util.Logger2;

import java.util.List;

/**
 * Makes one of the agent's activities the preferred handler of an action on a URL, in place of
 * whatever preference was set before.
 */
public final class PreferredActivityManager {
    private PreferredActivityManager() {
    }

    /**
     * The filter covers the action in the default category for the URL's scheme and host. Setting
     * a preference needs the system's SET_PREFERRED_APPLICATIONS permission; without it the
     * failure is only logged.
     */
    @SuppressWarnings("deprecation")
    public static void replacePreferredActivity(Context context, String action, String url, String className) {
        PackageManager pm = context.getPackageManager();
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(action, uri);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        List<ResolveInfo> handlers = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        ComponentName[] set = new ComponentName[handlers.size()];
        int match = 0;
        for (int i = 0; i < handlers.size(); i++) {
            ResolveInfo info = handlers.get(i);
            set[i] = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
            match = Math.max(match, info.match);
        }

        IntentFilter filter = new IntentFilter(action);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme(uri.getScheme());
        filter.addDataAuthority(uri.getHost(), null);
        ComponentName target = new ComponentName(context.getPackageName(), className);
        try {
            pm.replacePreferredActivity(filter, match, set, target);
        } catch (SecurityException e) {
            Logger2.logWarnNoFile("PreferredActivityManager", "replacePreferredActivity : " + e.getMessage());
        }
    }
}
