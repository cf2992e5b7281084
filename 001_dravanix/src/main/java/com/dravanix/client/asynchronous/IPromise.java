package com.dravanix.client.asynchronous;

/**
 * Promise for the result of an operation. Users can pass a delegate
 * object. Notice: A promise may be resolved immediately after adding a
 * delegate if it is already fulfilled.
 * <p>
 * Additional callbacks can be added by
 * using the {@link #then(IResponseDelegate)}
 * method
 */
public interface IPromise {

    /**
     * Returns the command this promise is responsible for.
     * 
     * @return the command executed or to be executed by the task
     */
	String getCommand();

	/**
	 * Returns the key identifying the triggered command.
	 * 
	 * @return the key identifying this request
	 */
	String getKey();

	/**
     * Rejects the promise by invoking all callbacks attached to this promise.
     * 
     * @param exception
     *            the exception thrown during execution of the command the
     *            promise is responsible for
	 */
	void reject(Exception exception);

	/**
	 * Resolves the promise successfully by invoking all callbacks attached to
	 * this promise.
	 * 
	 * @param result
	 *            the result retrieved by the promise execution
	 */
	void resolve(Object result);

	/**
	 * Executes the task attached to the promise.
	 */
	void run();

	/**
	 * Adds a delegate receiving the result given to the promise after
	 * resolution.
	 * 
	 * @param delegate
	 *            the delegate receiving the result
	 */
	void then(IResponseDelegate<Object> delegate);
}
