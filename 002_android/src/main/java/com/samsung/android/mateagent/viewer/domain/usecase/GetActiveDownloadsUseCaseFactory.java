/*
 * Dagger factory that builds a GetActiveDownloadsUseCase from the provider's ContentDataWrapper.
 */
package com.samsung.android.mateagent.viewer.domain.usecase;

import com.samsung.android.mateagent.viewer.data.repository.ContentDataWrapper;

import dagger.internal.Factory;
import javax.inject.Provider;

public final class GetActiveDownloadsUseCaseFactory implements Factory<GetActiveDownloadsUseCase> {
    private final Provider<ContentDataWrapper> repositoryProvider;

    public GetActiveDownloadsUseCaseFactory(Provider<ContentDataWrapper> repositoryProvider) {
        this.repositoryProvider = repositoryProvider;
    }

    @Override
    public GetActiveDownloadsUseCase get() {
        // Nothing is cached, so each get call makes a separate use case.
        return new GetActiveDownloadsUseCase(repositoryProvider.get());
    }
}
