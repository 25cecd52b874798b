package com.samsung.android.mateagent.viewer.domain.usecase;

import com.samsung.android.mateagent.viewer.data.repository.ContentDataWrapper;

/**
 * Exposes the ContentDataWrapper, and through it the download queue store.
 */
public final class DownloadQueueHolder {

    public ContentDataWrapper repository;

    DownloadQueueHolder(ContentDataWrapper repository) {
        this.repository = repository;
    }

}
