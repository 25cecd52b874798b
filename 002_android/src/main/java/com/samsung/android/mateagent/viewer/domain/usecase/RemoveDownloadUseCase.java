/*
 * Removes one download entry from the shared queue, then saves the queue back through its data
 * store.
 */
package com.samsung.android.mateagent.viewer.domain.usecase;

import com.samsung.android.mateagent.viewer.data.repository.ContentDataWrapper;
import com.samsung.android.mateagent.viewer.data.store.DownloadQueueDataStore;
import com.samsung.android.mateagent.viewer.domain.model.ContentDownloadInfo;
import com.samsung.android.matecommon.library.util.Logger2;

public final class RemoveDownloadUseCase {

    private ContentDataWrapper repository;

    RemoveDownloadUseCase(ContentDataWrapper repository) {
        this.repository = repository;
    }

    public final void remove(ContentDownloadInfo download) {
        DownloadQueueDataStore dataStore = this.repository.downloadQueueDataStore;
        Logger2.logDebug("DownloadQueueDataStore", "remove");
        // The queue is loaded, changed and saved in one call, the same order AddDownloadUseCase
        // keeps.
        dataStore.loadQueue();
        dataStore.mDownloadQueue.remove(download);
        dataStore.save();
    }

}
