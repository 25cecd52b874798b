/*
 * Holds a download-queue store and a log helper, both given in the constructor by its factory or
 * another caller.
 */
package com.samsung.android.mateagent.viewer.data.repository;

import com.samsung.android.mateagent.viewer.data.store.DownloadQueueDataStore;
import com.samsung.android.mateagent.viewer.support.LogUtil;

/**
 * Gives callers the injected DownloadQueueDataStore through the public downloadQueueDataStore field.
 */
public final class ContentDataWrapper {
    public DownloadQueueDataStore downloadQueueDataStore;
    private LogUtil mLogUtil;

    public ContentDataWrapper(LogUtil LogUtil, DownloadQueueDataStore dataStore) {
        this.downloadQueueDataStore = dataStore;
        this.mLogUtil = LogUtil;
    }
}
