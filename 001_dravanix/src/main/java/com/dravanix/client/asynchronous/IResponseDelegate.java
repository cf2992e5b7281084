package com.dravanix.client.asynchronous;

import javax.swing.JDialog;

/**
 * Delegate defining callbacks to be executed when a result or an error is
 * available.
 */
public interface IResponseDelegate<T> {

	/**
	 * Callback executed when an error occurred.
	 * 
	 * @param errorCode
	 *            the errorcode to identify the problem
	 * @param exception
	 *            the exception that will actually hold the relevant exception
	 *            data
	 * @param additionalErrorMessage
	 *            an additional error message in order to provide further
	 *            information for the user
	 */
	void onFailure(int errorCode, Exception exception, String additionalErrorMessage);

	/**
	 * Callback executed when the operation was executed successfully.
	 * 
	 * @param responseObject
	 *            the object as result of the call. This may be null or an
	 *            arbitrary object.
	 * @param dialog
	 *            the dialog related to the request/response operation
	 */
	void onSuccess(T responseObject, JDialog dialog);

}
