/*
 * Receives a download's progress, its cancellation, an error code, and on success a map of output
 * paths.
 */
package com.samsung.android.mateagent.common.downloader;

import java.util.Map;

/**
 * Represent a downloader listener.
 */
public interface DownloadListener {

    void onProgress(int progress);

    void onCancelled();

    void onError(int error);

    void onDownloaded(Map<String, String> outputPath);
}
