package com.samsung.android.mateagent.viewer.domain.usecase;

import com.samsung.android.mateagent.viewer.data.repository.ContentDataWrapper;
import com.samsung.android.mateagent.viewer.data.store.DownloadQueueDataStore;
import com.samsung.android.matecommon.library.util.Logger2;

public final class SaveDownloadQueueUseCase {

    private ContentDataWrapper repository;

    public SaveDownloadQueueUseCase(ContentDataWrapper repository) {
        this.repository = repository;
    }

    /**
     * Writes the queue the store holds back to preferences. Does nothing when no queue was loaded
     * yet, so an empty store never overwrites the saved queue.
     */
    public final void save() {
        DownloadQueueDataStore dataStore = this.repository.downloadQueueDataStore;
        Logger2.logDebug("DownloadQueueDataStore", "save");
        if (dataStore.mDownloadQueue != null) {
            dataStore.save();
        }
    }
}
