package com.samsung.android.mateagent.common.state;

/**
 * Process-wide flag raised while an APK (other than the agent's own) is being loaded.
 */
public final class ApkLoadingState {
    private static volatile boolean sLoading = false;

    private ApkLoadingState() {
    }

    public static void setLoading(boolean loading) {
        sLoading = loading;
    }
}
