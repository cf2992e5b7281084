package com.dravanix.async.thread;

import java.io.Serializable;

/**
 * Handles exceptions produced in a runnable called via {@link RunnableInvoker}
 *
 */
@FunctionalInterface
public interface IExceptionHandler extends Serializable {

    /**
     * Handle an exception thrown during running an {@link IRunnable}. This is important for
     * extracting the exception from inside the thread.
     * @param e exception received from enclosed runnable
     */
    void handleException(Exception e);

}
