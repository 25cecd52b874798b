package com.samsung.android.mateagent.viewer.domain.usecase;

import com.samsung.android.mateagent.viewer.data.repository.ContentDataWrapper;
import com.samsung.android.mateagent.viewer.data.store.DownloadQueueDataStore;
import com.samsung.android.mateagent.viewer.domain.model.DownloadQueueData;
import com.samsung.android.matecommon.library.util.Logger2;

public final class LoadDownloadQueueUseCase {

    private ContentDataWrapper repository;

    public LoadDownloadQueueUseCase(ContentDataWrapper repository) {
        this.repository = repository;
    }

    /**
     * Reads the stored queue into the store and returns it; a missing or unreadable value gives
     * an empty queue.
     */
    public final DownloadQueueData load() {
        DownloadQueueDataStore dataStore = this.repository.downloadQueueDataStore;
        Logger2.logDebug("DownloadQueueDataStore", "load");
        dataStore.loadQueue();
        return dataStore.mDownloadQueue;
    }
}
