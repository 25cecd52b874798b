/*
 * Returns the download entries that the queue counts as active for one resource id, after loading
 * the queue from the shared store.
 */
package com.samsung.android.mateagent.viewer.domain.usecase;

import com.samsung.android.mateagent.viewer.data.repository.ContentDataWrapper;
import com.samsung.android.mateagent.viewer.data.store.DownloadQueueDataStore;
import com.samsung.android.mateagent.viewer.domain.model.ContentDownloadInfo;
import com.samsung.android.matecommon.library.util.Logger2;

import java.util.List;

public final class GetActiveDownloadsUseCase {

    private ContentDataWrapper repository;

    GetActiveDownloadsUseCase(ContentDataWrapper repository) {
        this.repository = repository;
    }

    public final List<ContentDownloadInfo> getActiveDownloads(String resourceId) {
        DownloadQueueDataStore dataStore = this.repository.downloadQueueDataStore;
        Logger2.logDebug("DownloadQueueDataStore", "add");
        // The queue is loaded before it is read, the same order AddDownloadUseCase and
        // RemoveDownloadUseCase keep before changing it.
        dataStore.loadQueue();
        return dataStore.mDownloadQueue.getActiveDownloads(resourceId);
    }
}
