package com.samsung.android.mateagent.common.downloader;

import java.util.Map;

/**
 * Common download callback.
 */
public interface DownloadCallback {

    void onProgress(int progress);

    void onCancelled();

    void onError(int error);

    /**
     * Mirrors DownloadListener event for event; onDownloaded delivers a map of result paths.
     */
    void onDownloaded(Map<String, String> resultPath);
}
