package com.dravanix.client.asynchronous;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import lombok.EqualsAndHashCode;

/**
 * <p>
 * Promise in the form of a list, reporting either a result or a failure to the
 * registered callbacks.
 * </p>
 * <p>
 * Users can define callbacks to be executed when a task is finished. Notice: a
 * callback may be invoked immediately after adding it if the promise is
 * already fulfilled.
 * </p>
 * <p>
 * Additional callbacks can be added by
 * using the {@link #then(IResponseDelegate)}
 * method
 * </p>
 */
@EqualsAndHashCode(callSuper = true)
public class PromiseList<T> extends ArrayList<T> implements IPromise, Runnable {

    private static final long serialVersionUID = 1903586348504172146L;

    /**
     * Collection of Delegate methods to retrieve information about completed
     * requests.
     */
    private transient Set<IResponseDelegate<Object>> callbacks = new HashSet<>();

    /**
     * The command this promise is responsible for.
     */
    private String command;

    /**
     * Key identifying the promise
     */
    private String key;

    /**
     * The result the promise was resolved with.
     */
    private transient Object result;

    /**
     * The exception which has caused the promise to be rejected
     */
    private Exception error;

    /**
     * Boolean flag to determine whether the promise was completed already.
     */
    private boolean fulfilled;

    /**
     * Creates a new promise list with the given command and key defined.
     *
     * @param command the command to create the promise list for
     * @param key     the key of the promise list instance
     */
    public PromiseList(final String command, final String key) {
        this.command = command;
        this.key = key;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getCommand() {
        return command;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getKey() {
        return key;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void reject(Exception exception) {
        this.error = exception;
        for (IResponseDelegate<Object> callback : callbacks) {
            // Callbacks always receive error code 0 and no additional message.
            callback.onFailure(0, exception, null);
        }
        // Set only after every registered callback has been notified. From then on, then() answers
        // new callbacks directly from result or error instead of storing them.
        fulfilled = true;

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void resolve(Object responseObject) {
        this.result = responseObject;
        for (IResponseDelegate<Object> callback : callbacks) {
            callback.onSuccess(responseObject, null);
        }
        fulfilled = true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void run() {
        // Nothing to do
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void then(IResponseDelegate<Object> callback) {
        // If not fulfilled. add callback and wait until it is completed
        if (!fulfilled) {
            callbacks.add(callback);
        } else {
            // A callback registered before fulfilment was already notified by resolve or reject,
            // so it is not called a second time.
            if (!callbacks.contains(callback)) {
                // A late callback gets what an early one got: the result (even null) unless
                // reject was called.
                if (error == null) {
                    callback.onSuccess(result, null);
                } else {
                    // The promise was rejected
                    callback.onFailure(0, error, null);
                }
            }
        }
    }

    @Override
    public String toString() {
        // For example, command "upload" and key "42" give "Promise-upload-42".
        return "Promise-" + command + "-" + key;
    }
}
