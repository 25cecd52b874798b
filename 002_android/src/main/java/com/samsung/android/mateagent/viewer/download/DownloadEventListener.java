/*
 * Receives a download event's start and finish as PendingEvent and its progress as ProgressInfo.
 */
package com.samsung.android.mateagent.viewer.download;

public interface DownloadEventListener {
    void onEventStarted(PendingEvent msg);

    void onEventProgress(ProgressInfo info);

    void onEventFinished(PendingEvent msg);
}
