/*
 * Dagger factory that builds a GetThumbnailUrlUseCase from the ContentDataRepository the provider
 * supplies.
 */
package com.samsung.android.mateagent.viewer.domain.usecase;

import com.samsung.android.mateagent.viewer.data.repository.ContentDataRepository;

import dagger.internal.Factory;
import javax.inject.Provider;

public final class GetThumbnailUrlUseCaseFactory implements Factory<GetThumbnailUrlUseCase> {
    private final Provider<ContentDataRepository> dataSourcesProvider;

    public GetThumbnailUrlUseCaseFactory(Provider<ContentDataRepository> dataSourcesProvider) {
        this.dataSourcesProvider = dataSourcesProvider;
    }

    @Override
    public GetThumbnailUrlUseCase get() {
        // Nothing is cached, so each get call makes a separate use case.
        return new GetThumbnailUrlUseCase(dataSourcesProvider.get());
    }
}
