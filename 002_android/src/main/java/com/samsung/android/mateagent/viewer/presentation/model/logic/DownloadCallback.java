/*
 * Receives the result of a download-status check: cancelled, completed, or in progress with the
 * current download info.
 */
package com.samsung.android.mateagent.viewer.presentation.model.logic;

import com.samsung.android.mateagent.viewer.domain.model.ContentDownloadInfo;

public interface DownloadCallback {
    void onDownloadCancelled();

    void onDownloadCompleted();

    void onDownloadProgress(ContentDownloadInfo contentDownloadInfo);
}
