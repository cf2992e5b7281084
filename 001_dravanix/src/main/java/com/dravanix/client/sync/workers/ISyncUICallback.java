package com.dravanix.client.sync.workers;

import com.dravanix.client.sync.resolution.queue.ISyncResolutionQueue;

import java.awt.Component;

/**
 * ShareSyncManager registers each thread and the shared resolution queue here. It then calls
 * notifyUI and takes isFinishedSuccessfully as the overall result.
 */
public interface ISyncUICallback {
	/**
	 * Registers a synchronization thread callback.
	 */
	public void addCallback(ISyncThreadCallback c);

	/**
	 * Notifies user interface if necessary.
	 */
	public void notifyUI();

	/**
	 * @return true if synchronization finished successfully
	 */
	public boolean isFinishedSuccessfully();


	/**
	 * Sets whether to close on success
	 */
	public void setCloseOnSuccess(boolean cso);

	/**
	 * If dialog has been shown to the user to ask to confirm to
	 * delete local files
	 */
	public boolean getConfirmationDialogShown();
	/**
	 * Gets the UI component.
	 */
	public Component getComponent();
	/**
	 * Sets the queue holding the conflicts to resolve.
	 */
	public void setResolutionQueue (ISyncResolutionQueue q);
}
