package com.dravanix.client.sync.workers;

/**
 * Registered through ISyncUICallback.addCallback, so the UI can confirm, check or stop a sync
 * thread.
 */
public interface ISyncThreadCallback {
	/**
	 * Confirms synchronization to commence.
	 */
	public void confirmSynchronization();

	/**
	 * Checks if thread was terminated.
	 */
	public boolean isTerminated();

	/**
	 * Checks if thread was canceled.
	 */
	boolean isCanceled();

	/**
	 * Interrupts execution and stops the thread.
	 */
	public void terminate();
}
