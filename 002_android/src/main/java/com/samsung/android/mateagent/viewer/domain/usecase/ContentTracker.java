/*
 * Records which item is on display by writing its id into the shared sequence manager, so the next
 * startLoading call loads that item.
 */
package com.samsung.android.mateagent.viewer.domain.usecase;

import com.samsung.android.mateagent.viewer.domain.ArtBookLoadingSequenceManager;
import com.samsung.android.matecommon.library.util.Logger2;

public final class ContentTracker {

    private ArtBookLoadingSequenceManager sequenceManager;

    public ContentTracker(ArtBookLoadingSequenceManager sequenceManager) {
        this.sequenceManager = sequenceManager;
    }

    public final void setDisplayItem(long id) {
        Logger2.logVerbose(ArtBookLoadingSequenceManager.TAG, "setCurrentDisplayItem : " + id);
        // Only the id changes here: no load starts, and the loading flag is left as it is.
        this.sequenceManager.currentDisplayItem = id;
    }

}
