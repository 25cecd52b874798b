package com.samsung.android.mateagent.viewer.domain.usecase;

import com.samsung.android.mateagent.viewer.data.repository.ContentDataWrapper;
import com.samsung.android.mateagent.viewer.data.store.DownloadQueueDataStore;
import com.samsung.android.matecommon.library.util.Logger2;

public final class GetDownloadingCountUseCase {

    private ContentDataWrapper repository;

    public GetDownloadingCountUseCase(ContentDataWrapper repository) {
        this.repository = repository;
    }

    /**
     * Number of queued items of the resource that are not completed yet.
     */
    public final int getDownloadingCount(String resourceId) {
        DownloadQueueDataStore dataStore = this.repository.downloadQueueDataStore;
        Logger2.logDebug("DownloadQueueDataStore", "getDownloadingCount");
        // Loads the stored queue before counting; nothing is saved.
        dataStore.loadQueue();
        return dataStore.mDownloadQueue.getDownloadingCount(resourceId);
    }
}
