/*
 * Callbacks through which DownloadReceiverControllerImpl passes on local download-action
 * broadcasts, system connectivity changes and the play-video intents it is handed.
 */
package com.samsung.android.mateagent.viewer.download.broadcast.receiver;

/**
 * Listen to download events
 */
public interface DownloadEventListener {

    void onPlayVideo(String accessoryName, int accessoryId, String contentId, boolean isPlayButtonClicked);

    void onCancelAllDownloads(String accessoryName);

    void onCancelDownload(String accessoryName, long itemId);

    void onContinueDownload(String accessoryName, long itemId);

    void onRetryDownload(String accessoryName, long itemId);

    void onConnectivityChanged();

}
