package com.samsung.android.mateagent.viewer.domain.usecase;

import com.samsung.android.mateagent.viewer.data.repository.ContentDataWrapper;
import com.samsung.android.mateagent.viewer.data.store.DownloadQueueDataStore;
import com.samsung.android.matecommon.library.util.Logger2;

public final class ResetMobileDataOptionsUseCase {

    private ContentDataWrapper repository;

    public ResetMobileDataOptionsUseCase(ContentDataWrapper repository) {
        this.repository = repository;
    }

    /**
     * Withdraws the mobile-data consent of every entry of the resource and saves the queue, so the
     * next download on mobile data asks again.
     */
    public final void reset(String resourceId) {
        DownloadQueueDataStore dataStore = this.repository.downloadQueueDataStore;
        Logger2.logDebug("DownloadQueueDataStore", "resetMobileDataOptions");
        dataStore.loadQueue();
        dataStore.mDownloadQueue.resetAllMobileDataUseOptions(resourceId);
        dataStore.save();
    }
}
