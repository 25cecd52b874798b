/*
 * Receives the lifecycle events of a loading step, each one tagged with the step's integer type.
 */
package com.samsung.android.mateagent.contentLoading.action;

public interface ContentLoadingCallback {
    void onStart(int type, String name);
    void onError(int type, int result);
    void onCancelled(int type);
    void onSuccess(int type);
    void onProgress(int type, int percent);
}
