/*
 * Dagger factory kept as a single shared instance; each get returns a new DownloadMessageFactory,
 * whose package-private constructor is reachable from this class in the same package.
 */
package com.samsung.android.mateagent.viewer.download.message;

import dagger.internal.Factory;

public final class DownloadMessageFactoryProvider implements Factory<DownloadMessageFactory> {
    private static final DownloadMessageFactoryProvider instance = new DownloadMessageFactoryProvider();

    public static DownloadMessageFactoryProvider getInstance() {
        return instance;
    }

    @Override
    public DownloadMessageFactory get() {
        return new DownloadMessageFactory();
    }
}
