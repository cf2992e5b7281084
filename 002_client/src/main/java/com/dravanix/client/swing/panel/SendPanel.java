package com.dravanix.client.swing.panel;

import com.dravanix.client.Messages;
import com.dravanix.client.swing.icon.FontAwesomeUtil;
import com.dravanix.client.swing.util.ControlIdUtil;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JButton;

/**
 * Bottom bar of an upload: a progress indicator, an optional cancel button and one send button
 * whose label and enabled state follow State.
 */
public class SendPanel extends AbstractPanel implements IUploadStateAware {

	private static final long serialVersionUID = 1397257545398201309L;

	private static final String LABEL_UPLOAD = Messages.LBL_UPLOAD_START;
	private static final String LABEL_PAUSE = Messages.LBL_UPLOAD_PAUSE;
	private static final String LABEL_FINISHED = Messages.LBL_UPLOAD_DONE;

	private ProgressIndicatorPanel progressPanel;
	private JButton btnSend;
	private JButton btnCancel;

	/**
	 * Starts as NEW, and createContent also calls switchToNewState, so the send button begins
	 * enabled with the upload label.
	 */
	private State state = State.NEW;

	@Override
	protected void createContent() {
		this.setLayout(new GridBagLayout());

		// Progress panel
		progressPanel = new ProgressIndicatorPanel();
		GridBagConstraints cProgressPane = new GridBagConstraints();
		cProgressPane.gridx = 0;
		cProgressPane.gridy = 0;
		cProgressPane.gridwidth = 1;
		cProgressPane.gridheight = 1;
		cProgressPane.fill = GridBagConstraints.HORIZONTAL;
		// The progress panel takes all extra width. The buttons have weight 0, so they keep their
		// preferred size and sit at the right.
		cProgressPane.weightx = 1;
		cProgressPane.weighty = 0;
		cProgressPane.insets = new Insets(0, 0, 0, 5);
		cProgressPane.anchor = GridBagConstraints.WEST;
		progressPanel.create();
		this.add(this.progressPanel, cProgressPane);

		// Optional Cancel button
		this.btnCancel = new JButton(Messages.LBL_CANCEL);
		this.btnCancel.setMargin(new Insets(2, 10, 2, 20));
		GridBagConstraints cBtnCancel = new GridBagConstraints();
		cBtnCancel.gridx = 1;
		cBtnCancel.gridy = 0;
		cBtnCancel.gridwidth = 1;
		cBtnCancel.gridheight = 1;
		cBtnCancel.fill = GridBagConstraints.NONE;
		cBtnCancel.weighty = 0;
		cBtnCancel.weightx = 0;
		cBtnCancel.anchor = GridBagConstraints.SOUTHEAST;
		// Hidden until setShowCancelButton(true) is called.
		this.btnCancel.setVisible(false);
		this.add(this.btnCancel, cBtnCancel);

		// Send
		this.btnSend = new JButton(LABEL_UPLOAD);
		this.btnSend.setName(ControlIdUtil.createControlID("btnSend", this));
		this.btnSend.setToolTipText(Messages.TOOLTIP_UPLOAD);
		this.btnSend.setMargin(new Insets(2, 10, 2, 10));
		GridBagConstraints cBtnSend = new GridBagConstraints();
		cBtnSend.gridx = 2;
		cBtnSend.gridy = 0;
		cBtnSend.gridwidth = 1;
		cBtnSend.gridheight = 1;
		cBtnSend.fill = GridBagConstraints.NONE;
		cBtnSend.weighty = 0;
		cBtnSend.weightx = 0;
		cBtnSend.anchor = GridBagConstraints.SOUTHEAST;
		this.add(this.btnSend, cBtnSend);

		// Must run after btnSend is created, because it uses the button directly and through
		// setEnabled.
		switchToNewState();
	}

	@Override
	public void destroy() {
		// nothing to free
	}

	/**
	 * @return a reference to the internal cancel jbutton
	 */
	public JButton getInternalCancelButton() {
		return this.btnCancel;
	}

	public IProgressIndicatorPanel getInternalProgressPanel() {
		return this.progressPanel;
	}

	/**
	 * @return a reference to the internal send jbutton
	 */
	public JButton getInternalSendButton() {
		return this.btnSend;
	}

	/**
	 * @return the current state of the send panel
	 */
	public State getState() {
		return this.state;
	}

	@Override
	public void setBackground(Color col) {
		super.setBackground(col);
		// The null checks are needed because Swing can call setBackground before createContent
		// builds the children, for example while installing look-and-feel defaults.
		if (this.progressPanel != null) {
			this.progressPanel.setBackground(col);
		}
		if (this.btnSend != null) {
			this.btnSend.setBackground(col);
		}
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		// Only the send button follows the panel's enabled flag. Its text colour is set by hand to
		// match, and the cancel button is left as it is.
		this.btnSend.setEnabled(enabled);
		if (enabled) {
			this.btnSend.setForeground(Color.BLACK);
		} else {
			this.btnSend.setForeground(FontAwesomeUtil.DISABLED_COLOR);
		}
	}

	/**
	 * Defines whether the cancel button on the send panel is visible or not
	 * 
	 * @param visible
	 *            true if cancel button is visible
	 */
	public void setShowCancelButton(boolean visible) {
		if (this.btnCancel != null) {
			this.btnCancel.setVisible(visible);
		}
	}

	@Override
	public void switchToFinishedState() {
		this.state = State.FINISHED;
		// Once FINISHED, the button stays disabled until switchToNewState or switchToPausedState
		// enables it again. switchToInProgressState does not.
		this.btnSend.setEnabled(false);
		this.btnSend.setText(LABEL_FINISHED);
	}

	@Override
	public void switchToInProgressState() {
		this.state = State.IN_PROGRESS;
		this.btnSend.setVisible(true);
		// The same button now pauses the upload. Its enabled state is kept as it was.
		this.btnSend.setText(LABEL_PAUSE);
	}

	@Override
	public void switchToNewState() {
		switchToNewState(true);
	}

	/**
	 * Switches to the new state. The send button stays visible, but depending
	 * on the enabled parameter clicking the button is possible or not.
	 * 
	 * @param enabled
	 *            whether the panel and its send button are enabled
	 */
	public void switchToNewState(boolean enabled) {
		this.state = State.NEW;
		// This goes through this.setEnabled, so the panel, the button and its text colour all
		// follow the enabled argument.
		this.setEnabled(enabled);
		this.btnSend.setText(LABEL_UPLOAD);
	}

	@Override
	public void switchToPausedState() {
		this.state = State.PAUSED;
		// The button is enabled again and shows the upload label, so clicking it resumes the
		// upload.
		this.btnSend.setEnabled(true);
		this.btnSend.setText(LABEL_UPLOAD);
	}

	public enum State {

		NEW, IN_PROGRESS, PAUSED, FINISHED;
	}
}
