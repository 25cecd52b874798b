/*
 * Contract for a video item's download and playback state. The Status enum gives four download
 * states, each with its own query method. The interface also covers progress and completion
 * updates, a status refresh reported through DownloadCallback, and play, which tells whether the
 * video plays locally or by streaming.
 */
package com.samsung.android.mateagent.viewer.presentation.model.logic;

import com.samsung.android.mateagent.viewer.domain.model.ContentDownloadInfo;

public interface BaseVideoLogic {
    enum Status {
        DOWNLOAD_NEEDED,
        DOWNLOADING,
        DOWNLOADED,
        DOWNLOAD_PAUSED
    }

    enum PlayType {
        LOCAL,
        STREAMING
    }

    boolean isDownloaded();

    boolean isDownloadNeeded();

    boolean isDownloadPaused();

    boolean isDownloading();

    ContentDownloadInfo getDownloadInfo();

    Status getStatus();

    void setStatus(Status status);

    void setDownloadProgress(int percent);

    void setDownloadCompleted();

    void updateDownloadStatus(DownloadCallback callback);

    void onCanceled();

    PlayType play();

    void releaseVideo();
}
