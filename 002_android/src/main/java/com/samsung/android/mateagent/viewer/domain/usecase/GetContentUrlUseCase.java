/*
 * Requests the URL of one content item. Each call builds a fresh CloudContentDataStore and asks it
 * for the URL of urn and contentId, passing false where GetThumbnailUrlUseCase passes true.
 */
package com.samsung.android.mateagent.viewer.domain.usecase;

import com.samsung.android.mateagent.viewer.data.repository.ContentDataRepository;
import com.samsung.android.mateagent.viewer.data.store.CloudContentDataStore;
import com.samsung.android.mateagent.viewer.data.store.ContentUrlCallback;
import com.samsung.android.matecommon.library.util.Logger2;

public final class GetContentUrlUseCase extends DisposableUseCase {

    private ContentDataRepository dataSources;

    public GetContentUrlUseCase(ContentDataRepository dataSources) {
        this.dataSources = dataSources;
    }

    public final void load(String urn, long contentId, ContentUrlCallback callback) {
        Logger2.logDebug("ContentDataRepository", "getContentUrl");
        CloudContentDataStore cloudDataStore = new CloudContentDataStore(this.dataSources.mLogUtil,
                this.dataSources.mContext);
        cloudDataStore.requestUrl(urn, contentId, false, callback);
        // The result arrives through the ContentUrlCallback; registering the store lets dispose
        // release the request.
        addDisposable(cloudDataStore);
    }

}
