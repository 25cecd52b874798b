package com.samsung.android.mateagent.common.config;

import android.content.Context;
import android.content.pm.PackageManager;

import com.samsung.android.mateagent.util.context.AppContextHolder;

/**
 * App configuration read from the device: whether requests to the update server go with an
 * account token.
 */
public final class AppConfig {
    private static final String ACCOUNT_SERVICE_PACKAGE = "com.osp.app.signin";

    private AppConfig() {
    }

    /**
     * An account token is required where the account sign-in service is installed; without it the
     * requests go without credentials.
     */
    public static boolean isAccountRequired() {
        Context context = AppContextHolder.getContext();
        try {
            context.getPackageManager().getPackageInfo(ACCOUNT_SERVICE_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
