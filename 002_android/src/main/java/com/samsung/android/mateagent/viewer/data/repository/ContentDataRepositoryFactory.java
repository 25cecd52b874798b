/*
 * A Dagger Factory that builds the content repository from four providers. It asks each provider
 * for its value on every get() call instead of storing values at construction.
 */
package com.samsung.android.mateagent.viewer.data.repository;

import android.content.Context;

import com.samsung.android.mateagent.util.preference.PreferenceStoreImpl;
import com.samsung.android.mateagent.viewer.support.DownloadStateHolder;
import com.samsung.android.mateagent.viewer.support.LogUtil;

import dagger.internal.Factory;
import javax.inject.Provider;

public final class ContentDataRepositoryFactory implements Factory<ContentDataRepository> {
    private final Provider<LogUtil> logUtilProvider;
    private final Provider<DownloadStateHolder> localStoreProvider;
    private final Provider<PreferenceStoreImpl> preferencesProvider;
    private final Provider<Context> contextProvider;

    public ContentDataRepositoryFactory(Provider<LogUtil> LogUtil, Provider<DownloadStateHolder> localStore, Provider<PreferenceStoreImpl> preferences, Provider<Context> context) {
        this.logUtilProvider = LogUtil;
        this.localStoreProvider = localStore;
        this.preferencesProvider = preferences;
        this.contextProvider = context;
    }

    @Override
    public final ContentDataRepository get() {
        // No caching happens here: each call returns a new repository, and the providers are
        // called in constructor-argument order.
        return new ContentDataRepository(this.logUtilProvider.get(), this.localStoreProvider.get(), this.preferencesProvider.get(), this.contextProvider.get());
    }
}
