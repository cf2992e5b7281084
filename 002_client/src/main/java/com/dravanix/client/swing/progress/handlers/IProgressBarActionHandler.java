/*
 * Callback contract through which a progress bar's pause and cancel buttons report a press, each
 * handed the affected transfer's status.
 */
package com.dravanix.client.swing.progress.handlers;

import com.dravanix.client.swing.progress.TransferProgressStatus;

public interface IProgressBarActionHandler {
	
	public void onPauseButtonPressed(TransferProgressStatus progressStatus);
	
	public void onCancelButtonPressed(TransferProgressStatus progressStatus);
	
}
