/*
 * Message dialog whose header shows the given title in place of the default information label.
 */
package com.dravanix.client.swing.panel.dialog;

import java.awt.event.ActionListener;

public class MessageTitleDialogPanel extends MessageDialogPanel {

	private static final long serialVersionUID = 2430901972472928789L;

	public MessageTitleDialogPanel(String title, String text, ActionListener actionListener) {
		super(text, actionListener);
		setHeaderText(title);
	}

}
