package com.dravanix.async.thread;

/**
 * Runnable which is invoked by invoke method of {@link RunnableInvoker}
 *
 */
@FunctionalInterface
public interface IRunnable {

    /**
     * Do the actual run method of this runnable. All exceptions thrown here must be handled
     * by an {@link IExceptionHandler}.
     * @throws Exception any exception raised while running
     */
    void doRun() throws Exception;

}
