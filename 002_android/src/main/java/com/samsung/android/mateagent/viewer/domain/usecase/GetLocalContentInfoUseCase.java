/*
 * Reads info on a downloaded file in two ways, each through a new LocalContentDataStore built from
 * the repository's log helper, download state holder and preference store. get looks the entry up
 * on the calling thread and returns it. load starts a LocalFileInfoTask and hands its result to
 * the callback. Only load registers its store for dispose.
 */
package com.samsung.android.mateagent.viewer.domain.usecase;

import com.samsung.android.mateagent.viewer.data.repository.ContentDataRepository;
import com.samsung.android.mateagent.viewer.data.store.FileInfoCallback;
import com.samsung.android.mateagent.viewer.data.store.LocalContentDataStore;
import com.samsung.android.mateagent.viewer.data.store.LocalFileInfoTask;
import com.samsung.android.mateagent.viewer.domain.model.FileEntry;
import com.samsung.android.matecommon.library.util.Logger2;

public final class GetLocalContentInfoUseCase extends DisposableUseCase {

    private ContentDataRepository dataSources;

    GetLocalContentInfoUseCase(ContentDataRepository dataSources) {
        this.dataSources = dataSources;
    }

    /**
     * Nothing is registered here, so dispose has no effect on this lookup.
     */
    public final FileEntry get(String urn, String urnRevision, long index, int entryIndex) {
        Logger2.logDebug("ContentDataRepository", "getLocalContentFileInfo");
        return new LocalContentDataStore(this.dataSources.mLogUtil, this.dataSources.downloadStateHolder,
                this.dataSources.preferenceStore).getDownloadedFileInfo(urn, urnRevision, index, entryIndex);
    }

    public final void load(String urn, String urnRevision, long index, int entryIndex,
                                   FileInfoCallback callback) {
        // Takes the same arguments as get, but the answer arrives later through the callback
        // rather than as a return value.
        Logger2.logDebug("ContentDataRepository", "getLocalContentFileInfo");
        LocalContentDataStore localDataStore = new LocalContentDataStore(this.dataSources.mLogUtil,
                this.dataSources.downloadStateHolder, this.dataSources.preferenceStore);
        // The started task is kept in mFileInfoTask on the store, so disposing the store can reach
        // it.
        localDataStore.mFileInfoTask = new LocalFileInfoTask(localDataStore, urn, urnRevision, index,
                entryIndex, callback).execute(new Void[0]);
        // The store is added after the task starts, so dispose can reach that running task through
        // the store.
        addDisposable(localDataStore);
    }
}
