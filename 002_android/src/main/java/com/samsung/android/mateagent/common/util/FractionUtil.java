/*
 * Scales an integer by a fraction resource and truncates the result toward zero.
 */
package com.samsung.android.mateagent.common.util;

import android.content.Context;

public final class FractionUtil {
    public static int scaleByFraction(Context mContext, int fractionId, int property) {
        // A base and parent base of 1 return the raw fraction value, so 25% of 401 gives 100.
        return (int) (mContext.getResources().getFraction(fractionId, 1, 1) * property);
    }
}
