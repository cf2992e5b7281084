/*
 * Checked exception thrown by the client context's secu pass methods when a given secu pass cannot
 * be handled.
 */
package com.dravanix.client;

public class SecuPassException extends Exception {
    
    private static final long serialVersionUID = -8234190026167237464L;

    /**
     * Keeps the underlying failure as the cause so its stack trace is reported too.
     */
    public SecuPassException(final String message, final Exception cause) {
        super(message, cause);
    }

    public SecuPassException(final String message) {
        super(message);
    }
}
