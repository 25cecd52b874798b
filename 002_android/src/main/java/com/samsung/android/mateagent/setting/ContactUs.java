/*
 * Opens the contact form of the app whose package is held in SAMSUNG_MEMBER_PACKAGE, through its
 * voc URI, if that app is recent enough. Otherwise it opens the store page for that app. The
 * return value is true only when the contact screen was actually started.
 */
package com.samsung.android.mateagent.setting;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.samsung.android.mateagent.common.util.AppNameUtil;
import com.samsung.android.matecommon.library.util.Logger2;
import com.samsung.android.matecommon.library.util.PackageUtil;

public class ContactUs {
    private static final String TAG = "ContactUs";
    private static final Uri ACTION_CONTACTUS_URI = Uri.parse("voc://view/contactUs");
    private static final String SAMSUNG_MEMBER_PACKAGE = "com.samsung.android.voc";
    private static final String EXTRA_PACKAGE_NAME = "packageName";
    private static final String EXTRA_APP_ID = "appId";
    private static final String EXTRA_APP_NAME = "appName";
    private static final String EXTRA_FEEDBACK_TYPE = "feedbackType";

    /**
     * Returns false both when the app is outdated and when no activity resolves the contact URI,
     * and opens the store page in either case.
     */
    public static boolean launchContactUs(Context context) {
        if (isMembersUpToDate(context)) {
            Intent intent = new Intent(Intent.ACTION_VIEW, ACTION_CONTACTUS_URI);
            intent.putExtra(EXTRA_PACKAGE_NAME, "com.samsung.android.mateagent");
            intent.putExtra(EXTRA_APP_ID, "YOUR_APP_ID");
            intent.putExtra(EXTRA_APP_NAME, AppNameUtil.getAppName(context));
            intent.putExtra(EXTRA_FEEDBACK_TYPE, "ask");

            // An up-to-date version can still lack a handler for the URI, so the intent is
            // resolved before it is started.
            if (intent.resolveActivity(context.getPackageManager()) != null) {
                Logger2.logInfo(TAG, "Samsung members is started...");
                context.startActivity(intent);
                return true;
            }
            openMarketPage(context);
            return false;
        }

        Logger2.logWarn(TAG, "Samsung members NOT installed");
        openMarketPage(context);
        return false;
    }

    private static void openMarketPage(Context context) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + SAMSUNG_MEMBER_PACKAGE)));
    }

    public static boolean isMembersUpToDate(Context context) {
        // The comparison is strict, so version code 170001000 itself counts as outdated and
        // 170001001 passes.
        return PackageUtil.getVersionCode(context, SAMSUNG_MEMBER_PACKAGE) > 170001000;
    }
}
