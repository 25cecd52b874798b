/*
 * Dagger factory that builds a RemoveDownloadUseCase from the provider's ContentDataWrapper.
 */
package com.samsung.android.mateagent.viewer.domain.usecase;

import com.samsung.android.mateagent.viewer.data.repository.ContentDataWrapper;

import dagger.internal.Factory;
import javax.inject.Provider;

public final class RemoveDownloadUseCaseFactory implements Factory<RemoveDownloadUseCase> {
    private final Provider<ContentDataWrapper> repositoryProvider;

    public RemoveDownloadUseCaseFactory(Provider<ContentDataWrapper> repositoryProvider) {
        this.repositoryProvider = repositoryProvider;
    }

    @Override
    public RemoveDownloadUseCase get() {
        // Nothing is cached, so each get call makes a separate use case.
        return new RemoveDownloadUseCase(repositoryProvider.get());
    }
}
