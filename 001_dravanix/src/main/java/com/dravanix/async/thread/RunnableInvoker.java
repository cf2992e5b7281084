package com.dravanix.async.thread;

import com.dravanix.async.ThreadPool;
import com.dravanix.exception.DRAVANIXInvokerRuntimeException;

import java.io.Serializable;

import lombok.Getter;
import lombok.extern.log4j.Log4j2;

/**
 * Invoker for {@link IRunnable} instances.
 *
 */
@Log4j2
public class RunnableInvoker implements Serializable {

  private static final long serialVersionUID = -7930372531702108032L;
  @Getter
  private IExceptionHandler exceptionHandler = new RuntimeThrowingExceptionHandler();

  /**
   * Invoke an IRunnable that executes in a thread
   *
   * @param runnable will be executed
   */
  public void invoke(IRunnable runnable) {
    log.debug("Invoking runnable");
    // The handler is captured now, so a later setExceptionHandler does not affect runnables
    // already submitted.
    ThreadPool.INSTANCE.execute(new RunnableWrapper(runnable, this.exceptionHandler));
  }

  /**
   * Set the exception handler that will handle the exception from inside the thread later on.
   *
   * @param exceptionHandler to be set, if {@code null} will set exception handler to a default
   *                         handler which will wrap the exception into a runtime exception and
   *                         rethrow it
   */
  public void setExceptionHandler(IExceptionHandler exceptionHandler) {
    // A null argument falls back to the default handler, so getExceptionHandler never returns null
    // and RunnableWrapper's not-null check holds.
    if (exceptionHandler == null) {
      this.exceptionHandler = new RuntimeThrowingExceptionHandler();
      return;
    }
    this.exceptionHandler = exceptionHandler;
  }

  /**
   * The rethrow happens on a pool thread, so it ends that task and never reaches the caller of
   * invoke.
   */
  private static class RuntimeThrowingExceptionHandler implements IExceptionHandler {

    @Override
    public void handleException(Exception e) {
      throw new DRAVANIXInvokerRuntimeException(e);
    }
  }
}
