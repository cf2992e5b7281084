/*
 * Runs submitted tasks on one shared pool of eight threads, reached through the single static
 * instance. execute makes a new pool when the field is null, and shutdown stops the current pool.
 */
package com.dravanix.async;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;
import lombok.extern.log4j.Log4j2;

/**
 * Singleton fixed-size thread-pool.
 * Usage:
 * <code>ThreadPool.INSTANCE</code>
 */
@Log4j2
@NoArgsConstructor(access = AccessLevel.PRIVATE)
public class ThreadPool {

  /**
   * Created during class initialization, so every caller shares this one pool.
   */
  public static final ThreadPool INSTANCE = new ThreadPool();
  private ExecutorService executorService = Executors.newFixedThreadPool(8);

  public void execute(Runnable runnable) {
    if (executorService == null) {
      executorService = Executors.newFixedThreadPool(8);
    }
    executorService.execute(runnable);
  }

  public void shutdown() {
    if (executorService != null) {
      log.info("Shutting down fixed thread pool {}", executorService);
      // The executor lets tasks already submitted finish and refuses new ones.
      executorService.shutdown();
    }
  }
}
