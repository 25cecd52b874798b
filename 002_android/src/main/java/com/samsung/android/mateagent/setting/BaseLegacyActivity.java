/*
 * Same reinstall-popup and service-check logic as BaseActivity, but built on the framework
 * Activity and without the cutout setup in onCreate. The handler is created lazily on the first
 * popup request that finds no account. It is kept until releaseDuidChecker destroys it and clears
 * the field.
 */
package com.samsung.android.mateagent.setting;

import android.app.Activity;
import android.content.Context;

import com.samsung.android.mateagent.common.auth.EnfAccount;
import com.samsung.android.mateagent.common.auth.InvalidDuidHandler;
import com.samsung.android.mateagent.setup.recover.OnOffService;
import com.samsung.android.mateagent.setup.remove.RemoveService;
import com.samsung.android.matecommon.library.util.Logger2;
import com.samsung.android.matecommon.library.util.PackageUtil;

public abstract class BaseLegacyActivity extends Activity {

    private static final String TAG = "BaseActivity";
    /**
     * Exists only after a popup request made with no account, and is null again after release.
     */
    private InvalidDuidHandler invalidDuidChecker;

    public void showReinstallPopup() {
        // Uses popup type 0.
        displayReinstallPopup(0);
    }

    public final void displayReinstallPopup(int type) {
        Logger2.logDebug(TAG, "displayReinstallServicePopupForInvalidDuid");
        // Nothing happens when any account exists.
        if (!EnfAccount.hasAnyAccount()) {
            Logger2.logDebug(TAG, "hasValidDuid is false");
            if (invalidDuidChecker == null) {
                Logger2.logDebug(TAG, "mCheckInvalidDuid is null");
                invalidDuidChecker = new InvalidDuidHandler(this);
            }
            invalidDuidChecker.handleInvalidDuid(type);
        }
    }

    public final void releaseDuidChecker() {
        // A repeat call finds null and does nothing.
        if (invalidDuidChecker != null) {
            invalidDuidChecker.destroy();
            invalidDuidChecker = null;
        }
    }

    public static boolean isServiceRunning(Context context) {
        // Either service running makes the result true; the two log lines re-query each service
        // separately.
        boolean isRunning = PackageUtil.isServiceRunning(context, OnOffService.class.getName())
                || PackageUtil.isServiceRunning(context, RemoveService.class.getName());
        if (isRunning) {
            Logger2.logDebug(TAG, "OnOffService is Running : " + PackageUtil.isServiceRunning(context, OnOffService.class.getName()));
            Logger2.logDebug(TAG, "RemoveService is Running : " + PackageUtil.isServiceRunning(context, RemoveService.class.getName()));
        }
        return isRunning;
    }
}
