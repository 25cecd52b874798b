/*
 * Passes the resource id, the art book's localized title and the last returned item's id to
 * ContentsPersister.cleanExpiredContents, after load2 has loaded a fresh first page and run the
 * large follow-up query.
 */
package com.samsung.android.mateagent.viewer.presentation.list;

import com.samsung.android.mateagent.common.auth.EnfRequestOption;
import com.samsung.android.mateagent.viewer.data.ContentsPersister;
import com.samsung.android.mateagent.viewer.data.store.ContentsCallback;
import com.samsung.android.matecommon.model.logic.services.artbook.ArtBook;

import java.util.List;

final class ExpiredContentsCleanupCallback implements ContentsCallback {

    final ContentListPresenter presenter;
    final String mResourceId;

    ExpiredContentsCleanupCallback(ContentListPresenter contentlistpresenter, String s) {
        presenter = contentlistpresenter;
        mResourceId = s;
    }

    @Override
    public final void onContents(ArtBook artBook) {
        List<ArtBook.ArtBookItem> items = artBook.items;

        String title = artBook.getLocalizedTitle(EnfRequestOption.getLanguage());
        // An empty item list has no last item to take an id from, so there is no cutoff.
        if (items.isEmpty()) {
            return;
        }
        // If the items run from id 900 down to 120, say, the call receives 120, the id of the
        // final item in the list.
        long lastItemId = items.get(items.size() - 1).itemId;
        new ContentsPersister().cleanExpiredContents(mResourceId, title, lastItemId);
    }
}
