package com.samsung.android.mateagent.viewer.domain.usecase;

import com.samsung.android.mateagent.viewer.data.repository.ContentDataWrapper;
import com.samsung.android.mateagent.viewer.data.store.DownloadQueueDataStore;

/**
 * Exposes the ContentDataWrapper, and through it the download queue store.
 */
public final class DownloadQueueHolder {

    public ContentDataWrapper repository;

    DownloadQueueHolder(ContentDataWrapper repository) {
        this.repository = repository;
    }

    /**
     * Withdraws the mobile-data consent of every queued item of the resource, completed or not,
     * and saves the queue, so a later start on mobile data asks again.
     */
    public final void resetMobileDataUsedOption(String resourceId) {
        DownloadQueueDataStore dataStore = this.repository.downloadQueueDataStore;
        dataStore.loadQueue();
        dataStore.mDownloadQueue.resetAllMobileDataUseOptions(resourceId);
        dataStore.save();
    }
}
