/*
 * Supplies the graph's Context by taking the DownloadService from its provider and passing it
 * through DownloadModule.provideContext, so every Context consumer receives the service itself.
 */
package com.samsung.android.mateagent.viewer.download.module;

import android.content.Context;

import com.samsung.android.mateagent.viewer.download.DownloadService;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class ContextFactory implements Factory<Context> {

    private final DownloadModule module;
    private final Provider<DownloadService> downloadServiceProvider;

    public ContextFactory(
            DownloadModule module,
            Provider<DownloadService> downloadServiceProvider) {
        this.module = module;
        this.downloadServiceProvider = downloadServiceProvider;
    }

    /**
     * If the service is null, checkNotNull throws NullPointerException with the given message
     * instead of passing null downstream.
     */
    @Override
    public final Context get() {
        return Preconditions.checkNotNull(DownloadModule.provideContext(downloadServiceProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }
}
