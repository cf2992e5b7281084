/*
 * Single-method interface through which a stream accepts an IStreamListener.
 */
package com.dravanix.stream;

@FunctionalInterface
public interface IListenableStream {
	public void addListener(IStreamListener listener);
}
