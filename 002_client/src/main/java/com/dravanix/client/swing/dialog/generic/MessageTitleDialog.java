package com.dravanix.client.swing.dialog.generic;

import com.dravanix.client.swing.panel.dialog.AbstractBaseDialogPanel;
import com.dravanix.client.swing.panel.dialog.MessageTitleDialogPanel;

import java.awt.event.ActionListener;

import lombok.Getter;
import lombok.Setter;

/**
 * Msg dialog implementation with title
 */
public class MessageTitleDialog extends MessageDialog {
	/**
	 * Serial version uid
	 */
	private static final long serialVersionUID = -6582901742794266935L;

	/**
	 * Assigned after the superclass constructor returns; this still works because the panel reads
	 * it only when create() runs.
	 */
	@Setter
	@Getter
	private String messageTitle;

	/**
	 * Constructor with message title and message
	 * 
	 * @param messageTitle
	 * @param message
	 * @param actionListener
	 */
	public MessageTitleDialog(String messageTitle, String message, ActionListener actionListener) {
		// Sets up the message and listener first; the title is stored afterwards.
		super(message, actionListener);
		this.messageTitle = messageTitle;
	}
	
	/**
	 * Constructor
	 * 
	 * @param messageTitle
	 * @param message
	 */
	public MessageTitleDialog(String messageTitle, String message) {
		super(message);
		this.messageTitle = messageTitle;
	}
	
	/* (non-Javadoc)
	 * @see com.dravanix.client.swing.dialog.generic.MessageDialog#createDialogPanel()
	 */
	@Override
	protected AbstractBaseDialogPanel createDialogPanel() {
		// Called at create time, so a title set through the setter before then is shown.
		return new MessageTitleDialogPanel(messageTitle, getMessageText(), getActionListener());
	}
	
}
