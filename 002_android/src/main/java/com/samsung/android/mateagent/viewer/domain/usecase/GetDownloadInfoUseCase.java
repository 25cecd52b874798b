/*
 * Looks up the download entry for a urn and content id in the shared queue store, without calling
 * loadQueue first.
 */
package com.samsung.android.mateagent.viewer.domain.usecase;

import com.samsung.android.mateagent.viewer.data.repository.ContentDataWrapper;
import com.samsung.android.mateagent.viewer.domain.model.ContentDownloadInfo;

public final class GetDownloadInfoUseCase {

    private ContentDataWrapper repository;

    GetDownloadInfoUseCase(ContentDataWrapper repository) {
        this.repository = repository;
    }

    public final ContentDownloadInfo get(String urn, long contentId) {
        // UpdateDownloadInfoUseCase treats a null from this same lookup as no matching entry, so
        // callers should expect null too.
        return this.repository.downloadQueueDataStore.findDownloadInfo(urn, contentId);
    }

}
