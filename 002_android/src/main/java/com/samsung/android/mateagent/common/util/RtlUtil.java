/*
 * Reports whether the view's current resource configuration lays out right to left, logging the
 * answer at debug level before returning it.
 */
package com.samsung.android.mateagent.common.util;

import android.view.View;

import com.samsung.android.matecommon.library.util.Logger2;

public final class RtlUtil {
    public static boolean isRtl(final View aView) {
        boolean isRtl = aView.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
        Logger2.debug("RTLUtil", "isRTL() %s", isRtl);
        return isRtl;
    }
}
