/*
 * Dagger factory that builds an AddDownloadUseCase from the ContentDataWrapper the provider
 * supplies.
 */
package com.samsung.android.mateagent.viewer.domain.usecase;

import com.samsung.android.mateagent.viewer.data.repository.ContentDataWrapper;

import dagger.internal.Factory;
import javax.inject.Provider;

public final class AddDownloadUseCaseFactory implements Factory<AddDownloadUseCase> {
    private final Provider<ContentDataWrapper> repositoryProvider;

    public AddDownloadUseCaseFactory(Provider<ContentDataWrapper> repositoryProvider) {
        this.repositoryProvider = repositoryProvider;
    }

    @Override
    public AddDownloadUseCase get() {
        // Nothing is cached, so each get call makes a separate use case around the provider's
        // current repository.
        return new AddDownloadUseCase(repositoryProvider.get());
    }
}
