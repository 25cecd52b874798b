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
 * Makes one of the agent's activities the preferred handler of an intent (action plus data URI),
 * so that the chooser is not shown for it. Needs SET_PREFERRED_APPLICATIONS.
 */
public final class PreferredActivityManager {
    private static final String TAG = "PreferredActivityMgr";

    private PreferredActivityManager() {
    }

    /**
     * Replaces the preferred activity for the action and the scheme and host of the URI with the
     * agent's activity of the given class name; every current handler of that intent is the set
     * it is preferred over.
     */
    public static void replacePreferredActivity(Context context, String action, String uriString, String className) {
        PackageManager pm = context.getPackageManager();
        Uri uri = Uri.parse(uriString);
        Intent intent = new Intent(action, uri);
        intent.addCategory(Intent.CATEGORY_DEFAULT);

        List<ResolveInfo> handlers = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        ComponentName preferred = new ComponentName(context.getPackageName(), className);
        ComponentName[] set = new ComponentName[handlers.size()];
        boolean found = false;
        int match = IntentFilter.MATCH_CATEGORY_HOST;
        for (int i = 0; i < handlers.size(); i++) {
            ResolveInfo info = handlers.get(i);
            set[i] = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
            if (set[i].equals(preferred)) {
                found = true;
                match = info.match & IntentFilter.MATCH_CATEGORY_MASK;
            }
        }
        if (!found) {
            Logger2.warn(TAG, "%s does not handle %s", className, action);
            return;
        }

        IntentFilter filter = new IntentFilter(action);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme(uri.getScheme());
        filter.addDataAuthority(uri.getHost(), null);
        try {
            pm.replacePreferredActivity(filter, match, set, preferred);
            Logger2.debug(TAG, "preferred: %s for %s", className, action);
        } catch (SecurityException e) {
            Logger2.warn(TAG, "no permission to set the preferred activity: " + e.getMessage());
        }
    }
}
