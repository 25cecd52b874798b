/*
 * Launches the app described by an AppLinkInfo, once the package is reported installed. A deep
 * link is opened with a view intent; otherwise the package's launcher intent is used, optionally
 * pointed at a target component. With the keyguard locked the intent is stored in
 * LockscreenPendingIntent and LaunchDummyActivity is started instead. With it unlocked, a running
 * task of the package is brought to front or the intent is started directly. shouldRaiseTask
 * chooses between these from the target, the deep link and whether a task is running.
 */
package com.samsung.android.mateagent.setup.wizard.app;

import android.app.KeyguardManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import com.samsung.android.mateagent.common.util.AppPackageUtils;
import com.samsung.android.mateagent.lockscreen.LaunchDummyActivity;
import com.samsung.android.mateagent.lockscreen.LockScreenStarter;
import com.samsung.android.mateagent.lockscreen.LockScreenSupport;
import com.samsung.android.mateagent.lockscreen.LockscreenPendingIntent;
import com.samsung.android.mateagent.model.deeplink.AppLinkInfo;
import com.samsung.android.matecommon.library.util.Logger2;
import com.samsung.android.matecommon.library.util.PackageUtil;
import com.samsung.android.matecommon.library.util.StringUtil;

/**
 * this class auto launches an application
 *
 */
public class AutoLaunchControl {
    private static final String TAG = "AutoLaunchControl";

    /**
     * Launch the target application.
     *
     * @param context  context
     * @param linkInfo application launch information
     */
    public static void launchApp(Context context, AppLinkInfo linkInfo) {
        Logger2.debug(TAG, "launchApp");

        String pkgName;
        String deepLink;
        String target;

        if (context == null || linkInfo == null) {
            Logger2.warning(TAG, "parameter is wrong");
            return;
        }
        pkgName = linkInfo.mAppPkg;
        deepLink = linkInfo.mDeepLink;
        target = linkInfo.target;

        // At least one of the two must be set; when both are set the deep link is used below.
        if (pkgName == null && deepLink == null) {
            Logger2.warning(TAG, "App package is null and deep link is null");
            return;
        }

        // Nothing is launched unless this reports the package installed, even when only the deep
        // link would be opened.
        if (PackageUtil.isPackageInstalled(context, pkgName)) {
            Intent intent = null;
            if (deepLink != null) {
                Logger2.debug(TAG, "Deep link is exists. : [%s]", StringUtil.firstHalf(deepLink));
                // The deep link takes priority over the package name and target; NEW_TASK lets
                // startActivity run from a context that is not an activity.
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(deepLink));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            } else if (pkgName != null) {
                Logger2.debug(TAG, "Package name is exists.");
                try {
                    intent = context.getPackageManager().getLaunchIntentForPackage(pkgName);
                    if (!TextUtils.isEmpty(target)) {
                        Logger2.debug(TAG, "set component name to intent");
                        intent.setComponent(new ComponentName(pkgName, target));
                    }
                    // A null launcher intent is turned into an exception so the catch below
                    // swallows it and intent stays null, which the final else branch logs.
                    if (intent == null) {
                        throw new PackageManager.NameNotFoundException();
                    }
                    // SINGLE_TOP with the LAUNCHER category makes this resemble a home-screen
                    // launch, so an instance already at the top is reused rather than stacked
                    // again.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    intent.addCategory(Intent.CATEGORY_LAUNCHER);
                } catch (Exception e) {
                    e.getLocalizedMessage();
                }
            }
            if (intent != null) {
                Logger2.debug(TAG, "intent = " + intent.toString());

                KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
                // With the keyguard locked the target intent is not started here; it is stored and
                // LaunchDummyActivity is started instead.
                if (keyguardManager != null && keyguardManager.isKeyguardLocked()) {
                    Logger2.debug(TAG, "AutoLaunch on keyguard");

                    //finish the lock screen starter before showing a dummyActivity, unless plugin lock is supported
                    if (!LockScreenSupport.isPluginLockSupported()) {
                        LockScreenStarter.finish();
                    }

                    // The two calls differ only in the type: 5 when shouldRaiseTask holds, 100
                    // otherwise; the dummy intent below always carries 100 as its
                    // pendingIntentType extra.
                    if (shouldRaiseTask(context, target, deepLink, pkgName)) {
                        LockscreenPendingIntent.setPendingIntent(5, intent);
                    } else {
                        LockscreenPendingIntent.setPendingIntent(100, intent);
                    }

                    //start dummyActivity
                    Intent dummyIntent = new Intent();
                    // CLEAR_TOP reuses a dummy activity already in the task by clearing what sits
                    // above it, and NO_ANIMATION skips the transition.
                    dummyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    dummyIntent.putExtra("pendingIntentType", 100);
                    dummyIntent.setComponent(new ComponentName(context, LaunchDummyActivity.class));
                    context.startActivity(dummyIntent);
                } else {
                    // Only a plain package launch with a running task brings that task forward
                    // instead of starting the intent; ActivityNotFoundException is swallowed on
                    // both paths.
                    if (shouldRaiseTask(context, target, deepLink, pkgName)) {
                        try {
                            Logger2.warning(TAG, "launchApp : task will be raised up as top");
                            AppPackageUtils.bringTaskToFront(context, pkgName);
                        } catch (ActivityNotFoundException e) {
                            e.getLocalizedMessage();
                        }
                    } else {
                        try {
                            Logger2.warning(TAG, "launchApp : just startActivity");
                            context.startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            e.getLocalizedMessage();
                        }
                    }
                }
            } else {
                Logger2.error(TAG, "Intent is null");
            }
        } else {
            Logger2.warning(TAG, "package is not installed");
        }
    }

    /**
     * True only when target and deep link are both empty and the package has a running task; for
     * example, a package-only link for an app already open gives true, while any deep link gives
     * false.
     */
    private static boolean shouldRaiseTask(Context context, String target, String deepLink, String pkgName) {
        return (TextUtils.isEmpty(target)) && (TextUtils.isEmpty(deepLink)) && AppPackageUtils.hasRunningTask(context, pkgName);
    }
}
