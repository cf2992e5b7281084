package com.dravanix.client.swing.dialog.generic;

import com.dravanix.client.Messages;

import java.awt.event.ActionListener;

import org.apache.commons.lang3.StringUtils;

/**
 * Msg dialog with type 
 */
public class MessageTypeDialog extends MessageTitleIconDialog {

	/**
	 * Serial version uid
	 */
	private static final long serialVersionUID = 2179438334010817349L;

	/**
	 * Constructor with type and message
	 * 
	 * @param message
	 * @param messageTypeDialog
	 */
	public MessageTypeDialog(String message, MessageDialogType messageTypeDialog) {
		// have no action listener
		super(null, message, messageTypeDialog.getIconCode(), messageTypeDialog.getColor(), null);
		// set message title
		setMessageTitle(getTypeTitle(messageTypeDialog));
	}
	
	/**
	 * Constructor with title
	 * 
	 * @param messageTitle
	 * @param message
	 * @param messageTypeDialog
	 */
	public MessageTypeDialog(String messageTitle, String message, MessageDialogType messageTypeDialog) {
		// have no action listener
		super(messageTitle, message, messageTypeDialog.getIconCode(), messageTypeDialog.getColor(), null);
		// set message title
		setMessageTitle(StringUtils.isNotEmpty(messageTitle) ? messageTitle : getTypeTitle(messageTypeDialog));
	}
	
	/**
	 * Constructor with message and action listener
	 * 
	 * @param message
	 * @param messageTypeDialog
	 * @param actionListener
	 */
	public MessageTypeDialog(String message, MessageDialogType messageTypeDialog, ActionListener actionListener) {
		// The type must not be null here because getIconCode is called on it before getTypeTitle's
		// null check.
		super(null, message, messageTypeDialog.getIconCode(), messageTypeDialog.getColor(), actionListener);
		// set message title
		setMessageTitle(getTypeTitle(messageTypeDialog));
	}

	/**
	 * Constructor with message, action listener and title
	 * 
	 * @param title
	 * @param message
	 * @param messageTypeDialog
	 * @param actionListener
	 */
	public MessageTypeDialog(String title, String message, MessageDialogType messageTypeDialog, ActionListener actionListener) {
		// The title falls back to the message type label when the title argument is null or empty.
		super(title, message, messageTypeDialog.getIconCode(), messageTypeDialog.getColor(), actionListener);
		// set message title
		setMessageTitle(StringUtils.isNotEmpty(title) ? title : getTypeTitle(messageTypeDialog));
	}
	
	/**
	 * Find right title for the type
	 * 
	 * @param messageTypeDialog
	 * @return
	 */
	protected static  String getTypeTitle(MessageDialogType messageTypeDialog) {
		// Maps a type to its label; null and INFORMATION both give the information label.
		if (messageTypeDialog == null) {
			return Messages.LBL_INFORMATION;
		}
		else if (messageTypeDialog.equals(MessageDialogType.WARNING)) {
			return Messages.LBL_WARNING;
		}
		else if (messageTypeDialog.equals(MessageDialogType.ERROR)) {
			return Messages.LBL_ERROR;
		}
		else if (messageTypeDialog.equals(MessageDialogType.SUCCESS)) {
			return Messages.LBL_SUCCESS;
		}
		else {
			// default
			return Messages.LBL_INFORMATION;
		}
	}
}
