package com.dravanix.async.thread;

/**
 * Interface to provide exception handling
 */
public interface IExceptionHandlerAware {

    void setExceptionHandler(IExceptionHandler exceptionHandler);

    IExceptionHandler getExceptionHandler();
}
