package com.samsung.android.mateagent.lockscreen;

import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;

import com.samsung.android.mateagent.util.context.AppContextHolder;
import com.samsung.android.matecommon.library.util.Logger2;

/**
 * Switches of the system lock screen that the lock-screen content needs.
 */
public final class LockscreenManager {
    private static final String TAG = "LockscreenManager";

    /**
     * System setting that lets the lock screen keep a bitmap of what it shows, which the
     * accessory's lock-screen content is drawn over; 1 is on.
     */
    static final String KEY_SAVE_BITMAP = "lockscreen_save_bitmap";

    private LockscreenManager() {
    }

    /**
     * Turns the saving of the lock-screen bitmap on, writing the setting only when it is not on
     * yet.
     */
    public static void lockscreenEnableSaveBitmap() {
        Context context = AppContextHolder.getContext();
        if (context == null) {
            Logger2.error(TAG, "no context");
            return;
        }
        ContentResolver resolver = context.getContentResolver();
        if (Settings.System.getInt(resolver, KEY_SAVE_BITMAP, 0) != 1) {
            Logger2.info(TAG, "lockscreen save bitmap enabled");
            Settings.System.putInt(resolver, KEY_SAVE_BITMAP, 1);
        }
    }
}
