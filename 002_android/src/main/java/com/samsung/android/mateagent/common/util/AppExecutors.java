package com.samsung.android.mateagent.common.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * The executors the lock screen code posts its work to: executor for background work, workerThread
 * for work that must run one task at a time off the caller's thread, and mainExecutor for the
 * main thread.
 */
public final class AppExecutors {
    public final Executor executor;
    public final Executor workerThread;
    public final Executor mainExecutor;

    private AppExecutors() {
        executor = Executors.newCachedThreadPool();
        workerThread = Executors.newSingleThreadExecutor();
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainExecutor = mainHandler::post;
    }

    private static final class InstanceHolder {
        private static final AppExecutors INSTANCE = new AppExecutors();
    }

    public static AppExecutors getInstance() {
        return InstanceHolder.INSTANCE;
    }
}
