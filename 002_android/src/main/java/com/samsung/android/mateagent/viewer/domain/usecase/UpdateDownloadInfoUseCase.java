/*
 * Copies the changeable fields of a download entry onto the stored entry with the same resource id
 * and item id, then saves the queue store.
 */
package com.samsung.android.mateagent.viewer.domain.usecase;

import com.samsung.android.mateagent.viewer.data.repository.ContentDataWrapper;
import com.samsung.android.mateagent.viewer.data.store.DownloadQueueDataStore;
import com.samsung.android.mateagent.viewer.domain.model.ContentDownloadInfo;
import com.samsung.android.matecommon.library.util.Logger2;

public final class UpdateDownloadInfoUseCase {

    private ContentDataWrapper repository;

    UpdateDownloadInfoUseCase(ContentDataWrapper repository) {
        this.repository = repository;
    }

    public final void update(ContentDownloadInfo download) {
        DownloadQueueDataStore dataStore = this.repository.downloadQueueDataStore;
        Logger2.logDebug("DownloadQueueDataStore", "update");
        // If no stored entry matches the two ids, a warning is logged and the method returns
        // without saving.
        ContentDownloadInfo stored = dataStore.findDownloadInfo(download.getResourceId(), download.getItemId());
        if (stored == null) {
            Logger2.logWarning("DownloadQueueDataStore", "Cannot update content download info");
            return;
        }
        // The changes go onto the object the store returned, so the save below writes them out;
        // the stored ids stay as they are.
        stored.setUrl(download.getUrl());
        stored.setCanUseMobileData(download.canUseMobileData());
        stored.setCompleted(download.isCompleted());
        stored.setFileSize(download.getFileSize());
        stored.setThumbnailUrl(download.getThumbnailUrl());
        // The lookup above ran without calling loadQueue, unlike the add and remove use cases.
        dataStore.save();
    }
}
