/*
 * Dagger factory that builds a GetContentThumbnailUseCase from the ContentDataRepository the
 * provider supplies.
 */
package com.samsung.android.mateagent.viewer.domain.usecase;

import com.samsung.android.mateagent.viewer.data.repository.ContentDataRepository;

import dagger.internal.Factory;
import javax.inject.Provider;

public final class GetContentThumbnailUseCaseFactory implements Factory<GetContentThumbnailUseCase> {
    private final Provider<ContentDataRepository> dataSourcesProvider;

    public GetContentThumbnailUseCaseFactory(Provider<ContentDataRepository> dataSourcesProvider) {
        this.dataSourcesProvider = dataSourcesProvider;
    }

    @Override
    public GetContentThumbnailUseCase get() {
        // Nothing is cached, so each get call makes a separate use case around the provider's
        // current repository.
        return new GetContentThumbnailUseCase(dataSourcesProvider.get());
    }
}
