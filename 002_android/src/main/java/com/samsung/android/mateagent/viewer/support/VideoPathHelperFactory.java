/*
 * One shared Dagger factory instance that returns a new DownloadStateHolder on every get call.
 */
package com.samsung.android.mateagent.viewer.support;

import dagger.internal.Factory;

public final class VideoPathHelperFactory implements Factory<DownloadStateHolder> {
    private static final VideoPathHelperFactory instance = new VideoPathHelperFactory();

    public static VideoPathHelperFactory getInstance() {
        return instance;
    }

    @Override
    public final DownloadStateHolder get() {
        return new DownloadStateHolder();
    }
}
