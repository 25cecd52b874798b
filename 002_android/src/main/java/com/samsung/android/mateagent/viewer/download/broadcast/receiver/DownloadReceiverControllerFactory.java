/*
 * Dagger factory that builds DownloadReceiverControllerImpl from providers for its context,
 * action-intent helper and log utility.
 */
package com.samsung.android.mateagent.viewer.download.broadcast.receiver;

import android.content.Context;

import com.samsung.android.mateagent.viewer.download.broadcast.intent.DownloadActionIntent;
import com.samsung.android.mateagent.viewer.support.LogUtil;

import dagger.internal.Factory;
import javax.inject.Provider;

public final class DownloadReceiverControllerFactory implements Factory<DownloadReceiverControllerImpl> {
    /**
     * Providers are read only in get, not in the constructor, so creating the factory does not yet
     * create a context, intent helper or logger.
     */
    private final Provider<Context> contextProvider;
    private final Provider<DownloadActionIntent> actionIntentProvider;
    private final Provider<LogUtil> logUtilProvider;

    public DownloadReceiverControllerFactory(Provider<Context> contextProvider,
                                             Provider<DownloadActionIntent> actionIntentProvider,
                                             Provider<LogUtil> logUtilProvider) {
        this.contextProvider = contextProvider;
        this.actionIntentProvider = actionIntentProvider;
        this.logUtilProvider = logUtilProvider;
    }

    @Override
    public DownloadReceiverControllerImpl get() {
        // Each call asks every provider once and returns a new controller; no instance is cached
        // here.
        return new DownloadReceiverControllerImpl(
                contextProvider.get(),
                actionIntentProvider.get(),
                logUtilProvider.get());
    }
}
