/*
 * Loads the shared download queue and returns the entry that the queue's getNext picks for the
 * given image uri.
 */
package com.samsung.android.mateagent.viewer.domain.usecase;

import com.samsung.android.mateagent.viewer.data.repository.ContentDataWrapper;
import com.samsung.android.mateagent.viewer.data.store.DownloadQueueDataStore;
import com.samsung.android.mateagent.viewer.domain.model.ContentDownloadInfo;
import com.samsung.android.matecommon.library.util.Logger2;

public final class GetNextDownloadUseCase {

    private ContentDataWrapper repository;

    GetNextDownloadUseCase(ContentDataWrapper repository) {
        this.repository = repository;
    }

    public final ContentDownloadInfo getNext(String imageUri) {
        DownloadQueueDataStore dataStore = this.repository.downloadQueueDataStore;
        Logger2.logDebug("DownloadQueueDataStore", "getNextDownload");
        // The queue is loaded before it is read, so the choice is made on the queue as the store
        // holds it.
        dataStore.loadQueue();
        return dataStore.mDownloadQueue.getNext(imageUri);
    }

}
