/*
 * Hands out the DownloadMessengerImpl from its provider as a DownloadMessenger through
 * DownloadModule.provideMessageRouter, which returns the same object.
 */
package com.samsung.android.mateagent.viewer.download.module;

import com.samsung.android.mateagent.viewer.download.message.messenger.DownloadMessenger;
import com.samsung.android.mateagent.viewer.download.message.messenger.DownloadMessengerImpl;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class MessageRouterFactory implements Factory<DownloadMessenger> {

    private final DownloadModule module;
    private final Provider<DownloadMessengerImpl> messageSenderProvider;

    public MessageRouterFactory(
            DownloadModule module,
            Provider<DownloadMessengerImpl> messageSenderProvider) {
        this.module = module;
        this.messageSenderProvider = messageSenderProvider;
    }

    /**
     * Each call defers to the impl provider. DownloadComponent memoizes both this factory and that
     * provider, so users of the interface and users of the implementation share one messenger.
     * checkNotNull rejects a null result.
     */
    @Override
    public final DownloadMessenger get() {
        return Preconditions.checkNotNull(DownloadModule.provideMessageRouter(messageSenderProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }
}
