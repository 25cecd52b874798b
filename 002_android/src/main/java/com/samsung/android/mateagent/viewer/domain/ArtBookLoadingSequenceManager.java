/*
 * Starts loading one item at a time. startLoading takes the item whose id is in currentDisplayItem
 * from the loading data store and hands that item's image view to the item's own loader. The
 * loading flag then blocks further starts until another caller clears it.
 */
package com.samsung.android.mateagent.viewer.domain;

import com.samsung.android.mateagent.viewer.support.LogUtil;
import com.samsung.android.mateagent.viewer.data.store.LoadingDataStore;
import com.samsung.android.mateagent.viewer.presentation.model.logic.LoadableItem;
import com.samsung.android.matecommon.library.util.Logger2;

public final class ArtBookLoadingSequenceManager {

    public static String TAG = "ArtBookLoadingSequenceManager";

    public long currentDisplayItem;
    public boolean loading;
    public LoadingDataStore dataSource;

    private LogUtil mLogUtil;

    public ArtBookLoadingSequenceManager(LogUtil logUtil, LoadingDataStore dataSource) {
        this.dataSource = dataSource;
        this.mLogUtil = logUtil;
    }

    public void startLoading() {
        Logger2.logVerbose(TAG, "startLoading");

        // Nothing starts when the store has no items or a load is already marked as running, so
        // repeated calls during a load only log and return.
        if (dataSource.mItems.isEmpty() == false && loading == false) {
            // The flag is set before the loader starts, so a call made while this item loads is
            // refused; StartNextLoadingUseCase is what clears it.
            loading = true;

            LoadableItem item = dataSource.takeItemById(currentDisplayItem);

            Logger2.logVerbose(TAG, "startLoading itemId : " + item.mItemId);

            item.loader.startLoading(item.imageView);
        } else {
            Logger2.logVerbose(TAG, "startLoading condition fault return");
        }
    }

}
