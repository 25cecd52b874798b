/*
 * Dagger factory that builds a new ContextHolder on each get call, using the Context the injected
 * provider returns at that moment.
 */
package com.samsung.android.mateagent.viewer.support;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ContextHolderFactory implements Factory<ContextHolder> {
    private final Provider<Context> contextProvider;

    public ContextHolderFactory(Provider<Context> contextProvider) {
        this.contextProvider = contextProvider;
    }

    @Override
    public final ContextHolder get() {
        return new ContextHolder(contextProvider.get());
    }
}
