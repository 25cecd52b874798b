package com.samsung.android.mateagentsvc.condition;

import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;
import android.os.SystemProperties;
import android.provider.Settings;

import com.samsung.android.matecommon.BundleBuilder;
import com.samsung.android.matecommon.library.util.Logger2;
import com.samsung.android.matecommon.service.client.SecureStore;

public final class BootCompleted {

    private static final String TAG = "BootCompleted";

    private static boolean bootCompleted;

    public static boolean isBootCompleted(Context context, SecureStore secureStore) {
        if (secureStore == null)
            return false;
        if (!bootCompleted) {
            Bundle bundle = secureStore.getClientState("ConditionValidator");
            if (bundle != null) {
                bootCompleted = bundle.getBoolean("bootCompleted", false);
            }
            if (!bootCompleted && SystemClock.elapsedRealtime() > /* 3 mins */180000) {
                boolean isProvisioned = Settings.Global.getInt(
                    context.getContentResolver(), Settings.Global.DEVICE_PROVISIONED, 0) != 0;
                Logger2.logWarnNoFile(TAG, "isProvisioned = " + isProvisioned);
                if (isProvisioned && "NONE".equals(SystemProperties.get("dev.ssrm.emergencymode", "NONE"))) {
                    Logger2.logWarnNoFile(TAG, "isBootCompleted state is changed to true forcibly");
                    setBootCompleted(secureStore);
                    bootCompleted = true;
                }
            }
        }
        Logger2.logDebug(TAG, "isBootCompleted cur[%s], elapsed time since boot[%d]", bootCompleted, SystemClock.elapsedRealtime());
        return bootCompleted;
    }

    public static boolean setBootCompleted(SecureStore secureStore) {
        Logger2.logDebug(TAG, "setBootCompleted prev[%s], elapsed time since boot[%d]", bootCompleted, SystemClock.elapsedRealtime());
        if (secureStore == null)
            return false;
        if (bootCompleted)
            return true;
        Bundle bundle = new BundleBuilder().putBoolean("bootCompleted", true).bundle;
        if (!secureStore.setClientState("ConditionValidator", bundle)) {
            Logger2.logErrorNoFile(TAG, "setBootCompleted - failed to save a state of boot completed");
            return false;
        }
        bootCompleted = true;
        return true;
    }

    public static void clearBootCompleted(SecureStore secureStore) {
        if (secureStore != null)
            secureStore.clearClientState("ConditionValidator");
    }
}
