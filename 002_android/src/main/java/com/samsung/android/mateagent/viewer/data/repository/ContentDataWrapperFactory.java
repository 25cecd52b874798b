/*
 * A Dagger Factory that builds a new wrapper on every get(), taking the current value from both
 * providers.
 */
package com.samsung.android.mateagent.viewer.data.repository;

import com.samsung.android.mateagent.viewer.data.store.DownloadQueueDataStore;
import com.samsung.android.mateagent.viewer.support.LogUtil;

import dagger.internal.Factory;
import javax.inject.Provider;

public final class ContentDataWrapperFactory implements Factory<ContentDataWrapper> {
    private final Provider<LogUtil> logUtilProvider;
    private final Provider<DownloadQueueDataStore> dataStoreProvider;

    public ContentDataWrapperFactory(Provider<LogUtil> LogUtil, Provider<DownloadQueueDataStore> dataStore) {
        this.logUtilProvider = LogUtil;
        this.dataStoreProvider = dataStore;
    }

    @Override
    public final ContentDataWrapper get() {
        // The log provider is called before the store provider, matching the wrapper's constructor
        // argument order; nothing is cached between calls.
        return new ContentDataWrapper(this.logUtilProvider.get(), this.dataStoreProvider.get());
    }
}
