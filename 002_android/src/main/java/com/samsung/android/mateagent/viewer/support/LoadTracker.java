/*
 * Tells whether a URL recorded at urlTimestamp has outlived a 20-minute lifetime.
 */
package com.samsung.android.mateagent.viewer.support;

import com.samsung.android.matecommon.library.util.Logger2;

import java.util.concurrent.TimeUnit;

public final class LoadTracker {
    public long urlTimestamp;

    /**
     * A timestamp of 0 means unset and never expires. Otherwise, 21 minutes after the stamp this
     * returns true, while exactly 20 minutes returns false.
     */
    public final boolean isUrlExpired() {
        if (this.urlTimestamp == 0) {
            return false;
        }

        long duration = System.currentTimeMillis() - this.urlTimestamp;
        long expireDurationMillis = TimeUnit.MINUTES.toMillis(20);
        if (duration > expireDurationMillis) {
            Logger2.logVerbose(TAG, "isExpired - url expired");
            return true;
        }
        return false;
    }

    private static final String TAG = "UrlValidator";
}
