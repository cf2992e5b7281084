package com.dravanix.async.thread;

import com.dravanix.util.Assert;

/**
 * Wrapper for an IRunnable. This wrapper is needed to provide a runnable for a thread,
 * which will be executed. This wrapper now hides the exception that might be thrown within
 * the thread and reraises the exception, using the exception handler.
 *
 */
public class RunnableWrapper implements Runnable {

  private IExceptionHandler exceptionHandler;
  private IRunnable runnable;

  public RunnableWrapper(IRunnable runnable, IExceptionHandler exceptionHandler) {
    Assert.notNull(exceptionHandler, "Exception handler may not be null!");
    this.exceptionHandler = exceptionHandler;
    this.runnable = runnable;
  }

  /**
   * This constructor leaves exceptionHandler unset.
   */
  public RunnableWrapper(IRunnable runnable) {
    this.runnable = runnable;
  }

  /**
   * The method is final so subclasses cannot bypass the catch that routes failures to the handler.
   */
  @Override
  public final void run() {
    try {
      runnable.doRun();
    } catch (Exception e) {
      if (exceptionHandler == null) {
        if (e instanceof RuntimeException) {
          throw (RuntimeException) e;
        }
        throw new RuntimeException(e);
      }
      exceptionHandler.handleException(e);
    }
  }
}
