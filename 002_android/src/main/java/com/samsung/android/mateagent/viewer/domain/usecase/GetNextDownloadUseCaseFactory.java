/*
 * Dagger factory that builds a GetNextDownloadUseCase from the provider's ContentDataWrapper.
 */
package com.samsung.android.mateagent.viewer.domain.usecase;

import com.samsung.android.mateagent.viewer.data.repository.ContentDataWrapper;

import dagger.internal.Factory;
import javax.inject.Provider;

public final class GetNextDownloadUseCaseFactory implements Factory<GetNextDownloadUseCase> {
    private final Provider<ContentDataWrapper> repositoryProvider;

    public GetNextDownloadUseCaseFactory(Provider<ContentDataWrapper> repositoryProvider) {
        this.repositoryProvider = repositoryProvider;
    }

    @Override
    public GetNextDownloadUseCase get() {
        // Nothing is cached, so each get call makes a separate use case.
        return new GetNextDownloadUseCase(repositoryProvider.get());
    }
}
