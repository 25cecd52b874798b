/*
 * Hands an art book read from the cache to the presenter's loadContentsData2, so cached items
 * enter the shared content repository through the same path as network results.
 */
package com.samsung.android.mateagent.viewer.presentation.list;

import com.samsung.android.mateagent.viewer.data.store.ContentsCallback;
import com.samsung.android.matecommon.model.logic.services.artbook.ArtBook;

final class CachedContentsCallback implements ContentsCallback {

    final ContentListPresenter presenter;

    CachedContentsCallback(ContentListPresenter contentlistpresenter) {
        presenter = contentlistpresenter;
    }

    @Override
    public final void onContents(ArtBook artBook) {
        presenter.loadContentsData2(artBook);
    }
}
