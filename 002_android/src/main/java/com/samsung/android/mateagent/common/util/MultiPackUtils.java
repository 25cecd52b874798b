/*
 * Suspends or resumes the switching of multiple lock screen wallpapers by writing the same flag to
 * two secure settings, one with the "_sub" suffix.
 */
package com.samsung.android.mateagent.common.util;

import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;

import com.samsung.android.matecommon.library.util.Logger2;

public final class MultiPackUtils {
    public static void setMultiPackSwitchingSuspended(Context context, boolean suspended) {
        Logger2.logDebug("MultiPackUtils", "stopMultiPackSwitching() %s", suspended);

        ContentResolver resolver = context.getContentResolver();

        int suspend = (suspended ? 1 : 0);
        // An unset value reads as -1, which matches neither 0 nor 1, so a missing setting is
        // always written. A value that already matches is left alone.
        if (Settings.Secure.getInt(resolver, "dymlock_suspend_multiwallpaper_switching", -1) != suspend) {
            Settings.Secure.putInt(resolver, "dymlock_suspend_multiwallpaper_switching", suspend);
        }

        if (Settings.Secure.getInt(resolver, "dymlock_suspend_multiwallpaper_switching_sub", -1) != suspend) {
            Settings.Secure.putInt(resolver, "dymlock_suspend_multiwallpaper_switching_sub", suspend);
        }
    }
}
