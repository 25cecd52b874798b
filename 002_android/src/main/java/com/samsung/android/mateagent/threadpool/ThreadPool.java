/*
 * Shares one fixed pool of three threads across the process. The pool is created when
 * ExecutorProvider is first used, and getExecutor swaps in a fresh pool whenever the current one
 * has been shut down.
 */
package com.samsung.android.mateagent.threadpool;

import com.samsung.android.matecommon.library.util.Logger2;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Design pattern Use Thread-Pool Singleton Pattern
 */
public final class ThreadPool {
  private ExecutorService executor;
  private ThreadPool() {
    final int nThread = 3;        // number of threads in the fixed pool
    Logger2.logVerbose("ThreadPool", "Generate Thread pool. nThread : %d", nThread);
    this.executor = Executors.newFixedThreadPool(nThread);
  }

  /*
   * Provide only one instance
   */
  public static final class ExecutorProvider {
    /**
     * Class initialization runs once, so the pool is built on the first getInstance call and at
     * most once.
     */
    private static final ThreadPool INSTANCE = new ThreadPool();
    public static ThreadPool getInstance() {
      return INSTANCE;
    }
  }

  public final ExecutorService getExecutor() {
    // Callers still holding the old executor keep that shut-down instance, because only the field
    // is replaced.
    if(executor.isTerminated() || executor.isShutdown()) {
      Logger2.logErrorNoFile("ThreadPool", "Executor Service is Terminated or Shutdown");
      final int nThread = 3;
      executor = Executors.newFixedThreadPool(nThread);
    }
    return executor;
  }
}
