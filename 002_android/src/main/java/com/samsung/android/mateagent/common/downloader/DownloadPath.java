package com.samsung.android.mateagent.common.downloader;

/**
 * All download path type.
 */
public enum DownloadPath {

    /**
     * Each value maps to one app directory in DownloadRequest.resolveDirectory.
     */
    EXTERNAL_CACHE,
    INTERNAL_CACHE,
    INTERNAL_FILE
}
