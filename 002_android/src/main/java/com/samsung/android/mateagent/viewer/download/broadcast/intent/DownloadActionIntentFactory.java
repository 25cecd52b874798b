/*
 * Builds a DownloadActionIntent from the Context its provider supplies, asking for that Context on
 * each get() call rather than when the factory is built.
 */
package com.samsung.android.mateagent.viewer.download.broadcast.intent;

import android.content.Context;

import dagger.internal.Factory;
import javax.inject.Provider;

public final class DownloadActionIntentFactory implements Factory<DownloadActionIntent> {

    private final Provider<Context> contextProvider;

    public DownloadActionIntentFactory(
            Provider<Context> contextProvider) {
        this.contextProvider = contextProvider;
    }

    /**
     * Each call returns a new instance; DownloadComponent wraps this factory in DoubleCheck so the
     * graph shares one.
     */
    @Override
    public final DownloadActionIntent get() {
        return new DownloadActionIntent(contextProvider.get());
    }
}
