/*
 * Appends one download entry to the persisted queue that sits behind the repository's
 * DownloadQueueDataStore.
 */
package com.samsung.android.mateagent.viewer.domain.usecase;

import com.samsung.android.mateagent.viewer.data.repository.ContentDataWrapper;
import com.samsung.android.mateagent.viewer.data.store.DownloadQueueDataStore;
import com.samsung.android.mateagent.viewer.domain.model.ContentDownloadInfo;
import com.samsung.android.matecommon.library.util.Logger2;

public final class AddDownloadUseCase {

    private ContentDataWrapper repository;

    public AddDownloadUseCase(ContentDataWrapper repository) {
        this.repository = repository;
    }

    public final void add(ContentDownloadInfo download) {
        Logger2.logDebug("DownloadQueueRepository", "add");
        DownloadQueueDataStore dataStore = this.repository.downloadQueueDataStore;
        Logger2.logDebug("DownloadQueueDataStore", "add");
        // The queue is loaded, changed and saved in one call, the same order RemoveDownloadUseCase
        // keeps, so the new entry is written back before add returns.
        dataStore.loadQueue();
        dataStore.mDownloadQueue.add(download);
        dataStore.save();
    }

}
