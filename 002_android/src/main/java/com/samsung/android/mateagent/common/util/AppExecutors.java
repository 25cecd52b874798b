package com.samsung.android.mateagent.common.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The executors the lock screen and its plug-in hand their work to, one set per process.
 * executor runs background work (provider calls, lock toggles, weather updates) one task at a
 * time in the order given; workerThread is a second background thread, so its tasks do not wait
 * behind that queue; mainExecutor posts to the main thread.
 */
public final class AppExecutors {
    private static AppExecutors instance;

    public final Executor executor;
    public final Executor workerThread;
    public final Executor mainExecutor;

    private AppExecutors(Executor executor, Executor workerThread, Executor mainExecutor) {
        this.executor = executor;
        this.workerThread = workerThread;
        this.mainExecutor = mainExecutor;
    }

    public static synchronized AppExecutors getInstance() {
        if (instance == null) {
            instance = new AppExecutors(newThread("AppExecutors-executor"),
                    newThread("AppExecutors-worker"), new MainThreadExecutor());
        }
        return instance;
    }

    private static ExecutorService newThread(String name) {
        return Executors.newSingleThreadExecutor(runnable -> {
            Thread thread = new Thread(runnable, name);
            thread.setDaemon(true);
            return thread;
        });
    }

    private static final class MainThreadExecutor implements Executor {
        private final Handler mainHandler = new Handler(Looper.getMainLooper());

        @Override
        public void execute(Runnable command) {
            mainHandler.post(command);
        }
    }
}
