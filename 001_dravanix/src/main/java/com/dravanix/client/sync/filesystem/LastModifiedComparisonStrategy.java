package com.dravanix.client.sync.filesystem;

/**
 * Compares last modification times with a tolerance.
 * 
 * Tolerance: 1000 milliseconds
 */
public class LastModifiedComparisonStrategy {

	/**
	 * Equal when less than a full second apart. 999 ms apart counts as equal, 1000 ms does not.
	 */
	public boolean lastModifiedEquals(long localInMillis, long remoteInMillis) {
		long dif = localInMillis - remoteInMillis;
		return dif > -1000 && dif < 1000;
	}

}
