/*
 * Receives the outcome of a splash pre-fetch: done, failed with a code, or cancelled.
 */
package com.samsung.android.mateagent.common.splash;

public interface SplashFetchCallback {
    void onCancelled();
    void onDone(boolean isCpSplash, String path, String primaryLabel);
    void onFailed(long errorCode, String serviceName);
}
