package com.dravanix.service.transfer.http.converter;

/**
 * A {@link HttpBodyConverterException} indicates that the http body couldn't be converted
 * to or from a java object.
 *
 */
public class HttpBodyConverterException extends Exception {

	private static final long serialVersionUID = -5377619957651231634L;

	/**
	 * Always carries a cause, because no message-only constructor exists.
	 */
	public HttpBodyConverterException(String message, Throwable cause) {
		super(message, cause);
	}

}
