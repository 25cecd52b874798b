/*
 * Exposes the DownloadManagerImpl from its provider as a BaseDownloadManager by passing it through
 * DownloadModule.provideDownloadManager, which returns that same object unchanged.
 */
package com.samsung.android.mateagent.viewer.download.module;

import com.samsung.android.mateagent.viewer.download.BaseDownloadManager;
import com.samsung.android.mateagent.viewer.download.DownloadManagerImpl;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class DownloadManagerFactory implements Factory<BaseDownloadManager> {

    private final DownloadModule module;
    private final Provider<DownloadManagerImpl> downloadManagerProvider;

    public DownloadManagerFactory(
            DownloadModule module,
            Provider<DownloadManagerImpl> downloadManagerProvider) {
        this.module = module;
        this.downloadManagerProvider = downloadManagerProvider;
    }

    /**
     * Each get() asks the impl provider again; in DownloadComponent that provider is memoized, so
     * the result is always the shared manager. checkNotNull turns a null into a
     * NullPointerException.
     */
    @Override
    public final BaseDownloadManager get() {
        return Preconditions.checkNotNull(DownloadModule.provideDownloadManager(downloadManagerProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }
}
