/*
 * Callback that a listenable stream invokes with an int chunk value.
 */
package com.dravanix.stream;

@FunctionalInterface
public interface IStreamListener {
	public void notify(int chunk);
}
