/*
 * Pairs a change callback with the key that the data source compares to reject duplicates and to
 * unregister.
 */
package com.samsung.android.mateagent.viewer.data;

public final class ContentsObserver {
    Object key;
    ContentsDataSource.DataChangeListener callback;

    public ContentsObserver(Object key, ContentsDataSource.DataChangeListener callback) {
        this.key = key;
        this.callback = callback;
    }
}
