/*
 * Dagger factory kept as a single shared instance; each get returns a new
 * DownloadMessageConverter, which holds no state because its methods are static.
 */
package com.samsung.android.mateagent.viewer.download.message;

import dagger.internal.Factory;

public final class DownloadMessageConverterFactory implements Factory<DownloadMessageConverter> {
    private static final DownloadMessageConverterFactory instance = new DownloadMessageConverterFactory();

    public static DownloadMessageConverterFactory getInstance() {
        return instance;
    }

    @Override
    public DownloadMessageConverter get() {
        return new DownloadMessageConverter();
    }
}
