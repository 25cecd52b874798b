/*
 * Dagger factory that builds a DownloadNotificationManager from four providers, passing their
 * values to its constructor in the same order.
 */
package com.samsung.android.mateagent.viewer.download.notification;

import android.content.Context;

import com.samsung.android.mateagent.viewer.support.DownloadStateHolder;
import com.samsung.android.mateagent.viewer.support.LogUtil;
import com.samsung.android.mateagent.viewer.download.broadcast.intent.DownloadActionIntent;

import dagger.internal.Factory;
import javax.inject.Provider;

public final class DownloadNotificationManagerFactory implements Factory<DownloadNotificationManager> {
    /**
     * The providers are stored here and called only in get.
     */
    private final Provider<LogUtil> logUtilProvider;
    private final Provider<DownloadStateHolder> downloadStateProvider;
    private final Provider<DownloadActionIntent> actionIntentProvider;
    private final Provider<Context> contextProvider;

    public DownloadNotificationManagerFactory(Provider<LogUtil> logUtilProvider, Provider<DownloadStateHolder> downloadStateProvider, Provider<DownloadActionIntent> actionIntentProvider, Provider<Context> contextProvider) {
        this.logUtilProvider = logUtilProvider;
        this.downloadStateProvider = downloadStateProvider;
        this.actionIntentProvider = actionIntentProvider;
        this.contextProvider = contextProvider;
    }

    @Override
    public DownloadNotificationManager get() {
        return new DownloadNotificationManager(logUtilProvider.get(), downloadStateProvider.get(),
                actionIntentProvider.get(), contextProvider.get());
    }
}
