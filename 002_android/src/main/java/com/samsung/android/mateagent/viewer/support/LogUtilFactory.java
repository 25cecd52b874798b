/*
 * One shared Dagger factory instance that returns a new LogUtil on every get call.
 */
package com.samsung.android.mateagent.viewer.support;

import dagger.internal.Factory;

public final class LogUtilFactory implements Factory<LogUtil> {
    private static final LogUtilFactory instance = new LogUtilFactory();

    public static LogUtilFactory getInstance() {
        return instance;
    }

    @Override
    public final LogUtil get() {
        return new LogUtil();
    }
}
