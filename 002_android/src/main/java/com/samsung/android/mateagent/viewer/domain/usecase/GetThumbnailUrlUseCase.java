/*
 * Requests the thumbnail URL of one content item. Each call builds a fresh CloudContentDataStore
 * and asks it for the URL of urn and contentId, passing true where GetContentUrlUseCase passes
 * false.
 */
package com.samsung.android.mateagent.viewer.domain.usecase;

import com.samsung.android.mateagent.viewer.data.repository.ContentDataRepository;
import com.samsung.android.mateagent.viewer.data.store.CloudContentDataStore;
import com.samsung.android.mateagent.viewer.data.store.ContentUrlCallback;
import com.samsung.android.matecommon.library.util.Logger2;

public final class GetThumbnailUrlUseCase extends DisposableUseCase {

    private ContentDataRepository dataSources;

    GetThumbnailUrlUseCase(ContentDataRepository dataSources) {
        this.dataSources = dataSources;
    }

    public final void load(String urn, long contentId, ContentUrlCallback callback) {
        Logger2.logDebug("ContentDataRepository", "getThumbnailUrl");
        CloudContentDataStore cloudDataStore = new CloudContentDataStore(this.dataSources.mLogUtil,
                this.dataSources.mContext);
        cloudDataStore.requestUrl(urn, contentId, true, callback);
        // The result arrives through the ContentUrlCallback; registering the store lets dispose
        // release the request.
        addDisposable(cloudDataStore);
    }

}
