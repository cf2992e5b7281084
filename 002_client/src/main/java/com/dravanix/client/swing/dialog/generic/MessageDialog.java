package com.dravanix.client.swing.dialog.generic;

import com.dravanix.client.swing.dialog.CustomDialog;
import com.dravanix.client.swing.panel.dialog.AbstractBaseDialogPanel;
import com.dravanix.client.swing.panel.dialog.MessageDialogPanel;

import java.awt.Dimension;
import java.awt.event.ActionListener;

/**
 * Message dialog to display all kind of information texts
 */
public class MessageDialog extends CustomDialog {

	/**
	 * Serial version uid
	 */
	private static final long serialVersionUID = 520499490082375003L;

	/**
	 * Applied as the minimum size while the constructor runs and whenever it is set.
	 */
	private Dimension preferredDimension = new Dimension(450, 300);
	
	/*
	 * Use to display message
	 */
	private String messageText;
	
	private ActionListener actionListener;
	
	/**
	 * Constructor with message text
	 * 
	 * @param message
	 */
	public MessageDialog(String message) {
		initMessageDialog(message);
	}
	
	/**
	 * Constructor with message as well as action listener
	 * 
	 * @param message
	 * @param actionListener
	 */
	public MessageDialog(String message, ActionListener actionListener) {
		this.actionListener = actionListener;
		initMessageDialog(message);
	}

	/* (non-Javadoc)
	 * @see com.dravanix.client.swing.dialog.CustomDialog#create()
	 */
	@Override
	public void create() {
		// The panel is built here, not in the constructor, because subclasses assign their title,
		// icon and listeners after this class's constructor returns; building it earlier would
		// leave those null.
		setDialogPanel(createDialogPanel());
		super.create();
	}
	
	
	/**
	 * Create the panel shown in the dialog
	 * 
	 * @return dialog panel
	 */
	protected AbstractBaseDialogPanel createDialogPanel() {
		// Reads the listener through the getter so a listener replaced by a subclass is used.
		return new MessageDialogPanel(messageText, getActionListener());
	}
	
	/**
	 * Create default action listener
	 */
	private void createOkActionListener() {
		ActionListener callerListener = actionListener;
		setActionListener(event -> {
			if (callerListener != null) {
				callerListener.actionPerformed(event);
			}
			close();
		});
	}
	
	public ActionListener getActionListener() {
		return actionListener;
	}
	
	public void setActionListener(ActionListener actionListener) {
		this.actionListener = actionListener;
	}
	
	public String getMessageText() {
		return messageText;
	}
	
	/**
	 * Init message dialog
	 * 
	 */
	private void initMessageDialog(String message) {
		// set text
		this.messageText = message;
		// message dialogs aren't modal by default
		this.setModal(false);
		// Installs a listener that runs the caller's listener, if any, and then closes the dialog,
		// so every dialog closes on OK.
		createOkActionListener();
		setMinimumSize(preferredDimension);
		// center the dialog on the screen
		this.setLocationByPlatform(true);
		// A null argument centres the dialog on the screen.
		this.setLocationRelativeTo(null);
	}
	
	public void setPreferredDimension(Dimension preferredDimension) {
		this.preferredDimension = preferredDimension;
		setMinimumSize(preferredDimension);
	}
}
