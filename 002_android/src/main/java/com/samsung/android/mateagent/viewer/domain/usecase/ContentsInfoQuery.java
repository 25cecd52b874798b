/*
 * Asks the content repository for contents of an access type starting at startUrn; results come
 * back through the callback, and the returned releasable is kept so dispose can release the
 * request.
 */
package com.samsung.android.mateagent.viewer.domain.usecase;

import com.samsung.android.mateagent.viewer.data.repository.ContentDataRepository;
import com.samsung.android.mateagent.viewer.data.store.ContentsCallback;

public final class ContentsInfoQuery extends DisposableUseCase {

    private ContentDataRepository dataSources;

    public ContentsInfoQuery(ContentDataRepository dataSources) {
        this.dataSources = dataSources;
    }

    public final void load(int accessType, String startUrn, ContentsCallback callback) {
        addDisposable(this.dataSources.getContents(accessType, startUrn, callback));
    }

}
