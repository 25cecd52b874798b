package com.samsung.android.mateagent.common.uidata;

import com.samsung.android.matecommon.model.logic.services.http.Enf;

/**
 * Callback for a UI data task's lifecycle.
 */
public interface UiDataTaskListener {
    void onStart();

    void onUpdate(long value, Enf.EnfResponse response);

    void onCancelled();

    void onProgress(int progress);

    void onSuccess();
}
