/*
 * Callbacks through which a task reports its start, progress, each response update with a value,
 * cancellation and success.
 */
package com.samsung.android.mateagent.common.uidata;

import com.samsung.android.matecommon.model.logic.services.http.Enf.EnfResponse;

public interface UiDataTaskListener {
    void onStart();

    void onUpdate(long value, EnfResponse response);

    void onCancelled();

    void onProgress(int progress);

    void onSuccess();
}
