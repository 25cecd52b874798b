/*
 * Dagger factory for DownloadQueueHolder; it sits in the holder's package, so it can call the
 * holder's package-private constructor.
 */
package com.samsung.android.mateagent.viewer.domain.usecase;

import com.samsung.android.mateagent.viewer.data.repository.ContentDataWrapper;

import dagger.internal.Factory;
import javax.inject.Provider;

public final class DownloadQueueHolderFactory implements Factory<DownloadQueueHolder> {
    private final Provider<ContentDataWrapper> repositoryProvider;

    public DownloadQueueHolderFactory(Provider<ContentDataWrapper> repositoryProvider) {
        this.repositoryProvider = repositoryProvider;
    }

    @Override
    public DownloadQueueHolder get() {
        // A new holder is built on each call, around the repository the provider returns at that
        // moment.
        return new DownloadQueueHolder(repositoryProvider.get());
    }
}
