/*
 * Dagger factory that builds a new VideoHelper on each get call, using the Context the injected
 * provider returns at that moment.
 */
package com.samsung.android.mateagent.viewer.support;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class VideoHelperFactory implements Factory<VideoHelper> {
    private final Provider<Context> contextProvider;

    public VideoHelperFactory(Provider<Context> contextProvider) {
        this.contextProvider = contextProvider;
    }

    @Override
    public final VideoHelper get() {
        return new VideoHelper(contextProvider.get());
    }
}
