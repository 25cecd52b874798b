package com.samsung.android.mateagent.viewer.support;

import dagger.internal.Factory;

/**
 * Dagger factory with one shared instance. Every get() builds a new DownloadStateHolder.
 */
public final class DownloadStateHolderFactory implements Factory<DownloadStateHolder> {
    private static final DownloadStateHolderFactory instance = new DownloadStateHolderFactory();

    public static DownloadStateHolderFactory getInstance() {
        return instance;
    }

    @Override
    public final DownloadStateHolder get() {
        return new DownloadStateHolder();
    }
}
