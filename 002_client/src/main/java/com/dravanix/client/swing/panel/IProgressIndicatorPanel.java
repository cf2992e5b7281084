package com.dravanix.client.swing.panel;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JProgressBar;

/**
 * Contract for a label plus progress bar, with optional control buttons. The getInternal methods
 * expose the Swing components, so callers can attach listeners or read state directly. An
 * implementation may return null for a button it does not have.
 */
public interface IProgressIndicatorPanel {

	/**
	 * Returns the value of the progress indicator
	 */
	int getProgress();

	/**
	 * Sets the value of the progress indicator
	 */
	void setProgress(int progress);

	/**
	 * Returns the label text
	 */
	String getProgressLabel();

	/**
	 * Sets the text for the label
	 */
	void setProgressLabel(String label);

	/**
	 * Whether it should also show control buttons or not
	 */
	boolean isShowControlButtons();

	/**
	 * Set to true, if the panel should also show control buttons
	 * @param show
	 */
	void setShowControlButtons(boolean show);

	/**
	 * Returns the internal label component
	 */
	JLabel getInternalProgressLabel();

	/**
	 * Returns the internal progress bar component
	 */
	JProgressBar getInternalProgressBar();

	/**
	 * Returns the internal cancel button
	 */
	JButton getInternalButtonCancel();

	/**
	 * Returns the internal start button
	 */
	JButton getInternalButtonStart();

	/**
	 * Returns the internal pause button
	 */
	JButton getInternalButtonPause();

	/**
	 * Sets the text on the progress bar
	 */
	void setProgressText(String text);

	/**
	 * Sets the visibility of the panel
	 */
	void setVisible(boolean visible);

}
