package com.samsung.android.mateagent.viewer.domain.usecase;

import com.samsung.android.mateagent.viewer.data.repository.ContentDataWrapper;
import com.samsung.android.mateagent.viewer.data.store.DownloadQueueDataStore;
import com.samsung.android.matecommon.library.util.Logger2;

public final class RemoveOlderDownloadsUseCase {

    private ContentDataWrapper repository;

    public RemoveOlderDownloadsUseCase(ContentDataWrapper repository) {
        this.repository = repository;
    }

    /**
     * Drops the entries of the resource whose item id is lower than the given one and saves the
     * queue when anything went. Returns whether an entry was removed.
     */
    public final boolean removeOlder(String resourceId, long criterionItemId) {
        DownloadQueueDataStore dataStore = this.repository.downloadQueueDataStore;
        Logger2.logDebug("DownloadQueueDataStore", "removeOlder");
        dataStore.loadQueue();
        boolean removed = dataStore.mDownloadQueue.removeOlder(resourceId, criterionItemId);
        if (removed) {
            dataStore.save();
        }
        return removed;
    }
}
