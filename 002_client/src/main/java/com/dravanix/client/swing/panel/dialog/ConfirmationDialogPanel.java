/*
 * A titled message dialog with an optional icon whose cancel button is visible, so the user can
 * confirm or cancel. The confirm path is inherited, and the cancel path notifies the given cancel
 * listener.
 */
package com.dravanix.client.swing.panel.dialog;

import com.dravanix.client.Messages;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;

import jiconfont.IconCode;

public class ConfirmationDialogPanel extends MessageTitleIconDialogPanel {

	private static final long serialVersionUID = -3063070481479307003L;

	public static final String EVENT_CANCEL_CLICKED = "Cancel clicked";

	private ActionListener cancelListener;

	public ConfirmationDialogPanel(String title, String text, IconCode iconCode, Color iconColor, ActionListener actionListener, ActionListener cancelListener) {
		super(title, text, iconCode, iconColor, actionListener);
		this.cancelListener = cancelListener;
	}

	@Override
	protected void cancelCallback() {
		// With a null listener, Cancel and Escape do nothing. Otherwise the listener gets an event
		// whose command is EVENT_CANCEL_CLICKED.
		if (cancelListener != null) {
			ActionEvent e = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, EVENT_CANCEL_CLICKED);
			cancelListener.actionPerformed(e);
		}
	}

	@Override
	protected void createDialogBody(JPanel contentPanel) {
		super.createDialogBody(contentPanel);

		// This must follow the super call, which hides the cancel button. Here the button is shown
		// again with the Cancel label.
		JButton cancelButton = getInternalCancelButton();
		cancelButton.setText(Messages.LBL_CANCEL);
		cancelButton.setVisible(true);
	}

}
