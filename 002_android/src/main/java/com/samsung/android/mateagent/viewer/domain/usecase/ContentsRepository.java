/*
 * Saves an ArtBook by turning it into a JSON string with Gson and writing that string into the
 * preferences of a LocalContentDataStore built for this call.
 */
package com.samsung.android.mateagent.viewer.domain.usecase;

import com.google.gson.Gson;
import com.samsung.android.mateagent.viewer.data.repository.ContentDataRepository;
import com.samsung.android.mateagent.viewer.data.store.LocalContentDataStore;
import com.samsung.android.matecommon.library.util.Logger2;
import com.samsung.android.matecommon.model.logic.services.artbook.ArtBook;

public final class ContentsRepository extends DisposableUseCase {

    private ContentDataRepository dataSources;

    public ContentsRepository(ContentDataRepository dataSources) {
        this.dataSources = dataSources;
    }

    public final void save(ArtBook contents) {
        Logger2.logDebug("ContentDataRepository", "saveContents");
        LocalContentDataStore localDataStore = new LocalContentDataStore(this.dataSources.mLogUtil,
                this.dataSources.downloadStateHolder, this.dataSources.preferenceStore);
        Logger2.logDebug("LocalContentDataStore", "saveContents");
        String json = new Gson().toJson(contents);
        // Every save writes the whole ArtBook under this one key, so readers of the saved contents
        // must use the same key.
        localDataStore.mPreferences.putString("key_viewer_all_contents_info", json);
        // The store is registered like those of the other use cases, so dispose releases it along
        // with the rest.
        addDisposable(localDataStore);
    }

}
