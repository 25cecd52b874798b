/*
 * Dagger factory that builds a new DownloadMessengerImpl on each get call, asking the log-utility
 * and converter providers once each.
 */
package com.samsung.android.mateagent.viewer.download.message.messenger;

import com.samsung.android.mateagent.viewer.download.message.DownloadMessageConverter;
import com.samsung.android.mateagent.viewer.support.LogUtil;

import dagger.internal.Factory;
import javax.inject.Provider;

public final class DownloadMessengerFactory implements Factory<DownloadMessengerImpl> {
    private final Provider<LogUtil> logUtilProvider;
    private final Provider<DownloadMessageConverter> converterProvider;

    public DownloadMessengerFactory(Provider<LogUtil> logUtilProvider, Provider<DownloadMessageConverter> converterProvider) {
        this.logUtilProvider = logUtilProvider;
        this.converterProvider = converterProvider;
    }

    @Override
    public DownloadMessengerImpl get() {
        // The returned messenger has no Messenger yet, so register must run before getBinder.
        return new DownloadMessengerImpl(
                logUtilProvider.get(),
                converterProvider.get());
    }
}
