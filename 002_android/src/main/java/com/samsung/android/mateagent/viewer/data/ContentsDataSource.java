/*
 * Read access to an indexed content list, plus keyed listeners that are told when items are added
 * or cleared.
 */
package com.samsung.android.mateagent.viewer.data;

import com.samsung.android.mateagent.viewer.presentation.model.Content;

public interface ContentsDataSource {
    int getCount();
    Content getItem(int index);
    void addListener(ContentsObserver observer);
    void removeListener(Object key);

    interface DataChangeListener {
        void onAdded();
        void onCleared();
    }
}
