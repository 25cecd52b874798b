/*
 * Reads one floating-feature policy string and answers display-mode questions by checking whether
 * it contains a keyword, so each query reads the feature value again. A failed read gives an empty
 * policy, which matches no keyword, so every check then answers false. isShowSubDisplayOnFlip also
 * requires the current configuration to report a sub display, and it logs its result.
 */
package com.samsung.android.mateagent.common.util;

import android.content.Context;

import com.samsung.android.feature.SemFloatingFeature;
import com.samsung.android.mateagent.util.context.AppContextHolder;
import com.samsung.android.matecommon.library.util.Logger2;
import com.samsung.android.matecommon.library.util.PackageUtil;
import com.samsung.android.appinstall.DisplayTypeHelper;

public final class AppUtil {
    public static boolean isCoverDisplay() {
        return getSubDisplayPolicy().contains("COVER");
    }

    public static boolean isLockscreenDisplay() {
        return getSubDisplayPolicy().contains("LOCKSCREEN");
    }

    /**
     * Returns 0 when the policy contains LOCKSCREEN and -1 otherwise.
     */
    public static int getLockscreenDisplayIndex() {
        return (isLockscreenDisplay()) ? 0 : -1;
    }

    public static boolean isShowSubDisplayOnFlip(final Context context) {
        try {
            boolean showSubDisplayOnFlip = false;
            // Both conditions must hold: the policy mentions WATCHFACE and the context's
            // configuration is a sub display. Any exception here, such as from a null context, is
            // logged and becomes false.
            if (getSubDisplayPolicy().contains("WATCHFACE") && DisplayTypeHelper.isSubDisplay(context.getResources().getConfiguration())) {
                showSubDisplayOnFlip = true;
            }
            Logger2.logVerbose("SubDisplayUtil", "isShowSubDisplayOnFlip = %s", showSubDisplayOnFlip);
            return showSubDisplayOnFlip;
        } catch (Exception e) {
            Logger2.logErrorNoFile("SubDisplayUtil", e.getLocalizedMessage());
            return false;
        }
    }

    /**
     * Version code of the agent itself.
     */
    public static int getVersionCode() {
        // Looks up the fixed agent package through the application context held by
        // AppContextHolder.
        return PackageUtil.getVersionCode(AppContextHolder.getContext(), "com.samsung.android.mateagent");
    }

    /**
     * A throwing lookup is turned into an empty string, so the keyword checks above answer false
     * instead of propagating the exception.
     */
    private static String getSubDisplayPolicy() {
        try {
            return SemFloatingFeature.getInstance().getString("SEC_FLOATING_FEATURE_LOCKSCREEN_CONFIG_SUBDISPLAY_POLICY");
        } catch (Exception e) {
            return "";
        }
    }
}
