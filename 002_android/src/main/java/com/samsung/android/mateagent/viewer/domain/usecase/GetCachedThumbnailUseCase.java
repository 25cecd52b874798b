/*
 * Asks the repository for an image by urn, revision and content id. The result is reported through
 * the image load callback, and the returned releasable is kept so dispose can release it.
 */
package com.samsung.android.mateagent.viewer.domain.usecase;

import com.samsung.android.mateagent.viewer.data.repository.ContentDataRepository;
import com.samsung.android.mateagent.viewer.support.ImageLoadCallback;

public final class GetCachedThumbnailUseCase extends DisposableUseCase {

    private ContentDataRepository dataSources;

    GetCachedThumbnailUseCase(ContentDataRepository dataSources) {
        this.dataSources = dataSources;
    }

    public final void load(String urn, String urnRevision, long contentId, ImageLoadCallback callback) {
        addDisposable(this.dataSources.getImageContent(urn, urnRevision, contentId, callback));
    }

}
