/*
 * Callbacks through which update tasks report app, content and theme results, progress, phase
 * changes and final outcome.
 */
package com.samsung.android.mateagent.setup.update.task;

public interface UpdateCallback {
    void onAppResult(boolean success);
    void onContentResult(boolean success);
    void onThemeResult(boolean success, int errCode);
    void onPhaseChanged(int phase, boolean success);
    void onProgress(int progress);
    void onFinished(boolean success, int resultCode);
}
