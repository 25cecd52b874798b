/*
 * Stand-in for Samsung's platform class com.samsung.android.widget.SemLockPatternUtils, which no
 * registry serves. The lock screen is disabled ("None" as screen lock) when the device has no
 * secure lock and the lock-screen-disabled setting is on; the stand-in reads the secure lock from
 * KeyguardManager and the setting from Settings.Secure ("lockscreen.disabled").
 */
package com.samsung.android.widget;

import android.app.KeyguardManager;
import android.content.Context;
import android.provider.Settings;

public class SemLockPatternUtils {
    private final Context mContext;

    public SemLockPatternUtils(Context context) {
        mContext = context;
    }

    /** userId: the user whose lock screen is asked about; only the calling user's is readable here. */
    public boolean isLockScreenDisabled(int userId) {
        KeyguardManager keyguardManager = mContext.getSystemService(KeyguardManager.class);
        if (keyguardManager != null && keyguardManager.isDeviceSecure()) {
            return false;
        }
        return Settings.Secure.getInt(mContext.getContentResolver(), "lockscreen.disabled", 0) != 0;
    }
}
