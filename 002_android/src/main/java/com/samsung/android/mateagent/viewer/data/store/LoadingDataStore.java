/*
 * Hands out pending LoadableItem entries from mItems, which must be assigned from outside before
 * takeItemById is called and must hold at least one item. takeItemById first trims the list, then
 * removes and returns the item whose ID matches or, failing that, the last one.
 */
package com.samsung.android.mateagent.viewer.data.store;

import com.samsung.android.mateagent.viewer.presentation.model.logic.LoadableItem;
import com.samsung.android.mateagent.viewer.support.LogUtil;
import com.samsung.android.matecommon.library.util.Logger2;

import java.util.ArrayList;

public final class LoadingDataStore {
    private int mFoundIndex;
    private LogUtil mLogUtil;
    public ArrayList<LoadableItem> mItems;

    public LoadingDataStore(LogUtil logUtil) {
        this.mLogUtil = logUtil;
    }

    public final LoadableItem takeItemById(long itemId) {
        Logger2.debug("ArtBookLoadingDataStore", "handleLoadingList");
        // Keep at most three pending items, dropping the oldest first
        if (this.mItems.size() > 3) {
            // Example: with 5 items, size is 2, so the two entries at index 0 are removed and 3
            // are left.
            int size = this.mItems.size() - 3;
            Logger2.debug("ArtBookLoadingDataStore", "handleLoadingList needed remove size : " + size);
            for (int i = 0; i < size; i++) {
                Logger2.debug("ArtBookLoadingDataStore", "handleLoadingList remove itemId : " + this.mItems.get(0).mItemId);
                this.mItems.remove(0);
            }
        }
        LoadableItem item;
        // On a match, hasItemId has just set mFoundIndex; otherwise the last, most recently added
        // item is taken.
        if (hasItemId(itemId)) {
            item = this.mItems.get(this.mFoundIndex);
            this.mItems.remove(this.mFoundIndex);
        } else {
            ArrayList<LoadableItem> items = this.mItems;
            item = items.get(items.size() - 1);
            items = this.mItems;
            items.remove(items.size() - 1);
        }
        return item;
    }

    /**
     * Scans in list order and records the index of the first match in mFoundIndex, which
     * takeItemById uses immediately.
     */
    private boolean hasItemId(long itemId) {
        for (LoadableItem item : this.mItems) {
            if (item.mItemId == itemId) {
                this.mFoundIndex = this.mItems.indexOf(item);
                return true;
            }
        }
        return false;
    }
}
