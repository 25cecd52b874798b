/*
 * Builds a new DownloadQueueDataStore each time get() is called, taking its LogUtil and
 * PreferenceStoreImpl from the injected providers.
 */
package com.samsung.android.mateagent.viewer.data.store;

import com.samsung.android.mateagent.util.preference.PreferenceStoreImpl;
import com.samsung.android.mateagent.viewer.support.LogUtil;

import dagger.internal.Factory;
import javax.inject.Provider;

public final class DownloadQueueDataStoreFactory implements Factory<DownloadQueueDataStore> {
    private final Provider<LogUtil> mLogUtilProvider;
    private final Provider<PreferenceStoreImpl> mPreferencesProvider;

    public DownloadQueueDataStoreFactory(Provider<LogUtil> logUtilProvider, Provider<PreferenceStoreImpl> preferencesProvider) {
        this.mLogUtilProvider = logUtilProvider;
        this.mPreferencesProvider = preferencesProvider;
    }

    @Override
    public final DownloadQueueDataStore get() {
        // The providers are queried at each call, not at construction, so every store receives
        // whatever they supply at that moment.
        return new DownloadQueueDataStore(this.mLogUtilProvider.get(), this.mPreferencesProvider.get());
    }
}
