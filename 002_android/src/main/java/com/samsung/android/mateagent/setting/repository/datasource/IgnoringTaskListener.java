/*
 * Task listener whose every callback does nothing, usable where a UiDataTaskListener is required
 * but no start, progress, result or update needs handling.
 */
package com.samsung.android.mateagent.setting.repository.datasource;

import com.samsung.android.mateagent.common.uidata.UiDataTaskListener;
import com.samsung.android.matecommon.model.logic.services.http.Enf.EnfResponse;

class IgnoringTaskListener implements UiDataTaskListener {
    IgnoringTaskListener() {
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onCancelled() {
    }

    @Override
    public void onSuccess() {
    }

    @Override
    public void onProgress(int percent) {
    }

    /**
     * The available time and the response are dropped as well.
     */
    @Override
    public void onUpdate(long availableTime, EnfResponse response) {
    }
}
