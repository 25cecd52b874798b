/*
 * Dagger factory that builds an UpdateDownloadInfoUseCase from the provider's ContentDataWrapper.
 */
package com.samsung.android.mateagent.viewer.domain.usecase;

import com.samsung.android.mateagent.viewer.data.repository.ContentDataWrapper;

import dagger.internal.Factory;
import javax.inject.Provider;

public final class UpdateDownloadInfoUseCaseFactory implements Factory<UpdateDownloadInfoUseCase> {
    private final Provider<ContentDataWrapper> repositoryProvider;

    public UpdateDownloadInfoUseCaseFactory(Provider<ContentDataWrapper> repositoryProvider) {
        this.repositoryProvider = repositoryProvider;
    }

    @Override
    public UpdateDownloadInfoUseCase get() {
        // Nothing is cached, so each get call makes a separate use case.
        return new UpdateDownloadInfoUseCase(repositoryProvider.get());
    }
}
