/*
 * Base for the app's AppCompat screens: onCreate turns on cutout mode for the window, and the
 * reinstall popup is shown through one lazily created InvalidDuidHandler per activity, and only
 * when no account exists. releaseDuidChecker destroys that handler and clears the field, so a
 * later popup request builds a fresh one.
 */
package com.samsung.android.mateagent.setting;

import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.samsung.android.mateagent.common.auth.EnfAccount;
import com.samsung.android.mateagent.common.auth.InvalidDuidHandler;
import com.samsung.android.mateagent.common.util.WindowUtil;
import com.samsung.android.mateagent.setup.recover.OnOffService;
import com.samsung.android.mateagent.setup.remove.RemoveService;
import com.samsung.android.matecommon.library.util.Logger2;
import com.samsung.android.matecommon.library.util.PackageUtil;

public abstract class BaseActivity extends AppCompatActivity {

    private static final String TAG = "BaseActivity";
    /**
     * Created on the first popup request made without an account, and held until
     * releaseDuidChecker.
     */
    private InvalidDuidHandler invalidDuidChecker;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WindowUtil.enableCutoutMode(getWindow());
    }

    public void showReinstallPopup() {
        // Type 0 is the default popup type passed to the handler.
        displayReinstallPopup(0);
    }

    public final void displayReinstallPopup(int type) {
        Logger2.logDebug(TAG, "displayReinstallServicePopupForInvalidDuid");
        // With any account present the call does nothing at all.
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
        // Calling this before any popup, or a second time, does nothing.
        if (invalidDuidChecker != null) {
            invalidDuidChecker.destroy();
            invalidDuidChecker = null;
        }
    }

    public static boolean isServiceRunning(Context context) {
        // True when either of the two services is running. The debug lines query each service
        // again, so they may differ from the result if state changes in between.
        boolean isRunning = PackageUtil.isServiceRunning(context, OnOffService.class.getName())
                || PackageUtil.isServiceRunning(context, RemoveService.class.getName());
        if (isRunning) {
            Logger2.logDebug(TAG, "OnOffService is Running : " + PackageUtil.isServiceRunning(context, OnOffService.class.getName()));
            Logger2.logDebug(TAG, "RemoveService is Running : " + PackageUtil.isServiceRunning(context, RemoveService.class.getName()));
        }
        return isRunning;
    }
}
