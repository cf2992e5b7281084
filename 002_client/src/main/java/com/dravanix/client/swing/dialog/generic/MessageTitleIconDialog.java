package com.dravanix.client.swing.dialog.generic;

import com.dravanix.client.swing.panel.dialog.AbstractBaseDialogPanel;
import com.dravanix.client.swing.panel.dialog.MessageTitleIconDialogPanel;

import java.awt.Color;
import java.awt.event.ActionListener;

import jiconfont.IconCode;

import lombok.Getter;
import lombok.Setter;

/**
 * Message dialog with title and icon
 */
public class MessageTitleIconDialog extends MessageTitleDialog {


	/**
	 * Serial version uid
	 */
	private static final long serialVersionUID = 7340689173501591996L;

	/**
	 * Icon and colour may be null; they are passed to the panel unchanged.
	 */
	@Setter @Getter
	private IconCode icon;
	
	@Setter @Getter
	private Color iconColor;
	
	/**
	 * Constructor with title and message
	 * 
	 * @param title
	 * @param message
	 * @param icon
	 * @param iconColor
	 * @param actionListener
	 */
	public MessageTitleIconDialog(String title, String message, IconCode icon, Color iconColor, ActionListener actionListener) {
		// Icon fields are assigned after this call; createDialogPanel reads them later, at create
		// time.
		super(title, message, actionListener);
		this.icon = icon;
		this.iconColor = iconColor;
	}

	/* (non-Javadoc)
	 * @see com.dravanix.client.swing.dialog.generic.MessageTitleDialog#createDialogPanel()
	 */
	@Override
	protected AbstractBaseDialogPanel createDialogPanel() {
		// Uses the getters for title, text and listener so values set by subclasses after
		// construction are included.
		return new MessageTitleIconDialogPanel(getMessageTitle(), getMessageText(), icon, iconColor, getActionListener());
	}
	
	
	
}
