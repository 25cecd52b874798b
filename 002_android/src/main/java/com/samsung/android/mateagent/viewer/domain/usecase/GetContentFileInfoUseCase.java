/*
 * Fetches file info for a cloud item. A fresh CloudContentDataStore requests a URL for the urn
 * revision and index. A RemoteFileInfoCallback tied to that store passes the result on to the
 * caller's callback.
 */
package com.samsung.android.mateagent.viewer.domain.usecase;

import com.samsung.android.mateagent.viewer.data.repository.ContentDataRepository;
import com.samsung.android.mateagent.viewer.data.store.CloudContentDataStore;
import com.samsung.android.mateagent.viewer.data.store.RemoteFileInfoCallback;
import com.samsung.android.mateagent.viewer.data.store.FileInfoCallback;
import com.samsung.android.matecommon.library.util.Logger2;

public final class GetContentFileInfoUseCase extends DisposableUseCase {

    private ContentDataRepository dataSources;

    GetContentFileInfoUseCase(ContentDataRepository dataSources) {
        this.dataSources = dataSources;
    }

    public final void load(String urn, String urnRevision, long index, int entryIndex,
                           FileInfoCallback callback) {
        Logger2.logDebug("ContentDataRepository", "getContentFileInfo");
        CloudContentDataStore cloudDataStore = new CloudContentDataStore(this.dataSources.mLogUtil,
                this.dataSources.mContext);
        Logger2.logDebug("CloudContentDataStore", "getContentFileInfo");
        // The third argument is false, as in GetContentUrlUseCase, while GetThumbnailUrlUseCase
        // passes true.
        cloudDataStore.requestUrl(urnRevision, index, false, new RemoteFileInfoCallback(cloudDataStore, callback));
        // Registering the store lets dispose release the request even when the callback has not
        // yet fired.
        addDisposable(cloudDataStore);
    }

}
