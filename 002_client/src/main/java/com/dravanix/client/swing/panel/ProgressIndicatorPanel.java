/*
 * Shows progress as a label above a progress bar, optionally followed by pause and cancel buttons
 * on the bar's row. createContent builds these components, so the show-control-buttons flag must
 * be set before it runs; otherwise the button getters return null. The progress and text accessors
 * delegate directly to the internal bar and label, so they need createContent to have run first.
 * There is never a start button.
 */
package com.dravanix.client.swing.panel;

import com.dravanix.client.Messages;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

import lombok.extern.log4j.Log4j2;

/**
 * Generic panel used to display progress
 */
@Log4j2
public class ProgressIndicatorPanel extends AbstractPanel implements IProgressIndicatorPanel {

	private static final long serialVersionUID = -5488945494700781846L;

	/**
	 * The progress bar
	 */
	private JProgressBar progressBar;

	/**
	 * The label of the progress bar
	 */
	private JLabel label;

	/**
	 * the pause button
	 */
	private JButton buttonPause;

	/**
	 * Button used to cancel the transfer
	 */
	private JButton buttonCancel;

	/**
	 * if you want the control buttons or not
	 */
	private boolean showControlButtons = false;

	/**
	 * Adds progress indicators
	 */
	private void addProgressIndicators() {

		// The gridBagConstraints
		GridBagConstraints c = new GridBagConstraints();
		// Shared height for the bar's minimum size and both buttons, keeping the row aligned.
		int buttonHeight = 30;

		// create the label
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridx = 0;
		c.gridy = 0;
		// The constraints object is reused, so fill HORIZONTAL and weightx 1 carry over to the bar
		// and give column 0 all the extra width.
		c.weightx = 1;
		c.weighty = 0;
		this.label = new JLabel();
		c.insets = new Insets(0, 1, 0, 1);
		this.add(this.label, c);

		// Create progress bar
		this.progressBar = new JProgressBar();
		this.progressBar.setMinimumSize(new Dimension(30, buttonHeight));
		c.gridx = 0;
		c.gridy = 1;
		c.gridwidth = 1;
		c.insets = new Insets(5, 0, 0, 7);
		this.add(this.progressBar, c);

		// The buttons share the bar's row because gridy 1 carries over; the pause button goes in
		// column 1 and the cancel button in column 2.
		if (this.isShowControlButtons()) {
			// create pause button
			this.buttonPause = new JButton(Messages.LBL_PAUSE_RESUME);
			this.buttonPause.setName("#scaled_btn_transfer_progress@" + this.getClass().getSimpleName());
			c.gridx = 1;
			// Weight 0 keeps the button columns at their preferred widths of 140 and 110 when the
			// panel grows.
			c.weightx = 0;
			c.insets = new Insets(5, 0, 0, 0);
			this.buttonPause.setPreferredSize(new Dimension(140, buttonHeight));
			this.buttonPause.setMinimumSize(new Dimension(140, buttonHeight));
			this.add(this.buttonPause, c);

			// create cancel button
			this.buttonCancel = new JButton(Messages.LBL_CANCEL);
			this.buttonCancel.setName("#scaled_btn_transfer_progress@" + this.getClass().getSimpleName());
			c.gridx = 2;
			c.weightx = 0;
			c.insets = new Insets(5, 5, 0, 0);
			this.buttonCancel.setPreferredSize(new Dimension(110, buttonHeight));
			this.buttonCancel.setMinimumSize(new Dimension(110, buttonHeight));
			this.add(this.buttonCancel, c);
		}
	}

	@Override
	protected void createContent() {
		this.setLayout(new GridBagLayout());
		this.addProgressIndicators();

		// name the label for scaling
		this.label.setName("#scaled_label@" + this.getClass().getSimpleName());

		this.progressBar.setMaximum(0);
		// With the bar's default minimum of 0, progress values run from 0 to 100; setValue clamps
		// outside values, so 150 shows as 100.
		this.progressBar.setMaximum(100);
		// Needed for the text set through setProgressText to be drawn on the bar.
		this.progressBar.setStringPainted(true);
	}

	@Override
	public void destroy() {
		log.debug("Destroying {}", this.getClass().getSimpleName());
	}

	/**
	 * @return the buttonCancel
	 */
	@Override
	public JButton getInternalButtonCancel() {
		return this.buttonCancel;
	}

	/**
	 * @return button pause
	 */
	@Override
	public JButton getInternalButtonPause() {
		return this.buttonPause;
	}

	/**
	 * @return null, because we don't have a start button in this type of control
	 */
	@Override
	public JButton getInternalButtonStart() {
		// This panel never has a start button.
		return null;
	}

	/**
	 * @return the progress bar
	 */
	@Override
	public JProgressBar getInternalProgressBar() {
		return this.progressBar;
	}

	@Override
	public JLabel getInternalProgressLabel() {
		return this.label;
	}

	@Override
	public int getProgress() {
		return this.getInternalProgressBar().getValue();
	}

	@Override
	public void setProgress(final int progress) {
		this.getInternalProgressBar().setValue(progress);
	}

	@Override
	public String getProgressLabel() {
		return this.getInternalProgressLabel().getText();
	}

	@Override
	public void setProgressLabel(final String text) {
		getInternalProgressLabel().setText(text);
	}


	@Override
	public boolean isShowControlButtons() {
		return this.showControlButtons;
	}

	/**
	 * @param showControlButtons the showControlButtons to set
	 */
	@Override
	public void setShowControlButtons(final boolean showControlButtons) {
		this.showControlButtons = showControlButtons;
	}

	@Override
	public void setProgressText(final String text) {
		this.getInternalProgressBar().setString(text);
		// The same text goes into the tooltip, so it can still be read if it is cut off on a
		// narrow bar.
		this.getInternalProgressBar().setToolTipText(text);
		this.getInternalProgressBar().repaint();
	}

	@Override
	public void setVisible(final boolean visible) {
		// Queued on the event dispatch thread, so callers on other threads can use it. It changes
		// only the bar and label, not the panel or its buttons.
		SwingUtilities.invokeLater(() -> {
			this.getInternalProgressBar().setVisible(visible);
			this.getInternalProgressLabel().setVisible(visible);
		});

	}

}
