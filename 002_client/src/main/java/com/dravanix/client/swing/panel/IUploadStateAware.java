package com.dravanix.client.swing.panel;

/**
 * Interface for components, which need to display different states during a file upload
 */
public interface IUploadStateAware {

	/**
	 * Implementations switch their display to the named upload state.
	 */
	void switchToInProgressState();
	void switchToPausedState();
	void switchToFinishedState();
	void switchToNewState();

}
