package com.dravanix.client.swing.dialog.generic;

import com.dravanix.client.swing.panel.dialog.AbstractBaseDialogPanel;
import com.dravanix.client.swing.panel.dialog.YesNoDialogPanel;

/**
 * Yes and no panel 
 */
public class YesNoDialog extends ConfirmationDialog {

	/**
	 * Serial generatedId
	 */
	private static final long serialVersionUID = 2949865076865321001L;

	/**
	 * Constructor with yes no
	 * 
	 * @param message
	 * @param messageDialogType
	 */
	public YesNoDialog(String message, MessageDialogType messageDialogType) {
		// Inherits modality and the confirm and cancel listeners from ConfirmationDialog, so
		// isConfirmed works the same way.
		super(message, messageDialogType);
	}
	
	/**
	 * Constructor with yes and no and title
	 * 
	 * @param title
	 * @param message
	 * @param messageDialogType
	 */
	public YesNoDialog(String title, String message, MessageDialogType messageDialogType) {
		super(title, message, messageDialogType);
	}
	
	/* (non-Javadoc)
	 * @see com.dravanix.client.swing.dialog.generic.ConfirmationDialog#createDialogPanel()
	 */
	@Override
	protected AbstractBaseDialogPanel createDialogPanel() {
		// Gets the same listeners as the confirmation panel; only the panel class changes.
		return new YesNoDialogPanel(getMessageTitle(), getMessageText(), getIcon() , getIconColor(), getActionListener(), getCancelListener());
	}
	

	
	
}
