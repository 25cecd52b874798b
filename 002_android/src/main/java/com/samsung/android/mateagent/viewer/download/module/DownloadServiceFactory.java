/*
 * Returns the DownloadService held by the module, making the service the root from which the
 * Context and the download manager are built.
 */
package com.samsung.android.mateagent.viewer.download.module;

import com.samsung.android.mateagent.viewer.download.DownloadService;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class DownloadServiceFactory implements Factory<DownloadService> {

    private final DownloadModule module;

    public DownloadServiceFactory(
            DownloadModule module) {
        this.module = module;
    }

    /**
     * A null module.service throws NullPointerException instead of yielding null.
     */
    @Override
    public final DownloadService get() {
        return Preconditions.checkNotNull(module.service, "Cannot return null from a non-@Nullable @Provides method");
    }
}
