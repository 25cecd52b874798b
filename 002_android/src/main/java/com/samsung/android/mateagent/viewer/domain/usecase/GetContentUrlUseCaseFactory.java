/*
 * Dagger factory that builds a GetContentUrlUseCase from the ContentDataRepository the provider
 * supplies.
 */
package com.samsung.android.mateagent.viewer.domain.usecase;

import com.samsung.android.mateagent.viewer.data.repository.ContentDataRepository;

import dagger.internal.Factory;
import javax.inject.Provider;

public final class GetContentUrlUseCaseFactory implements Factory<GetContentUrlUseCase> {
    private final Provider<ContentDataRepository> dataSourcesProvider;

    public GetContentUrlUseCaseFactory(Provider<ContentDataRepository> dataSourcesProvider) {
        this.dataSourcesProvider = dataSourcesProvider;
    }

    @Override
    public GetContentUrlUseCase get() {
        // Nothing is cached, so each get call makes a separate use case.
        return new GetContentUrlUseCase(dataSourcesProvider.get());
    }
}
