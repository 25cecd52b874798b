/*
 * Loads one page of contents from the cloud. Each call builds a fresh CloudContentDataStore from
 * the repository's log helper and context, and asks it for pageSize items from startIndex on.
 */
package com.samsung.android.mateagent.viewer.domain.usecase;

import com.samsung.android.mateagent.viewer.data.repository.ContentDataRepository;
import com.samsung.android.mateagent.viewer.data.store.CloudContentDataStore;
import com.samsung.android.mateagent.viewer.data.store.ContentsCallback;
import com.samsung.android.matecommon.library.util.Logger2;

public final class ContentsQuery extends DisposableUseCase {

    private ContentDataRepository dataSources;

    public ContentsQuery(ContentDataRepository dataSources) {
        this.dataSources = dataSources;
    }

    public final void load(int accessType, String startUrn, long startIndex, int pageSize, ContentsCallback callback) {
        Logger2.logDebug("ContentDataRepository", "getContents");
        CloudContentDataStore cloudDataStore = new CloudContentDataStore(this.dataSources.mLogUtil,
                this.dataSources.mContext);
        cloudDataStore.getContents(accessType, startUrn, startIndex, pageSize, callback);
        // Each call adds its own store to the dispose list, so dispose releases every page request
        // made since the last dispose.
        addDisposable(cloudDataStore);
    }

}
