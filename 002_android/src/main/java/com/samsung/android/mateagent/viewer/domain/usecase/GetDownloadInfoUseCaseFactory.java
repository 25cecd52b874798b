/*
 * Dagger factory that builds a GetDownloadInfoUseCase from the provider's ContentDataWrapper.
 */
package com.samsung.android.mateagent.viewer.domain.usecase;

import com.samsung.android.mateagent.viewer.data.repository.ContentDataWrapper;

import dagger.internal.Factory;
import javax.inject.Provider;

public final class GetDownloadInfoUseCaseFactory implements Factory<GetDownloadInfoUseCase> {
    private final Provider<ContentDataWrapper> repositoryProvider;

    public GetDownloadInfoUseCaseFactory(Provider<ContentDataWrapper> repositoryProvider) {
        this.repositoryProvider = repositoryProvider;
    }

    @Override
    public GetDownloadInfoUseCase get() {
        // Nothing is cached, so each get call makes a separate use case.
        return new GetDownloadInfoUseCase(repositoryProvider.get());
    }
}
