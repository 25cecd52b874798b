package com.samsung.android.mateagent.util.handler;

import dagger.internal.Factory;

/**
 * Dagger factory with one shared instance. Every get() builds a new MainHandler on the main looper.
 */
public final class MainHandlerFactory implements Factory<MainHandler> {
    private static final MainHandlerFactory instance = new MainHandlerFactory();

    public static MainHandlerFactory getInstance() {
        return instance;
    }

    @Override
    public final MainHandler get() {
        return new MainHandler();
    }
}
