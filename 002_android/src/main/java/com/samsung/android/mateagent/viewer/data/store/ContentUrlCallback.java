/*
 * Receives the outcome of requestUrl: a null list, a URL, or a failure.
 */
package com.samsung.android.mateagent.viewer.data.store;

public interface ContentUrlCallback {
    void onTimeout();

    void onUrlReady(String url);

    void onError();
}
