package com.dravanix.client.swing.dialog.generic;

import com.dravanix.client.swing.panel.dialog.AbstractBaseDialogPanel;
import com.dravanix.client.swing.panel.dialog.ConfirmationDialogPanel;

import java.awt.event.ActionListener;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.Setter;

/**
 * Simple confirmation dialog
 */
public class ConfirmationDialog extends MessageTypeDialog {

	/**
	 * Serial version uid
	 */
	private static final long serialVersionUID = 5426276701891037013L;

	/**
	 * Set to true only by the confirm listener, so cancelling or closing the dialog another way
	 * leaves it false.
	 */
	@Getter
	private boolean confirmed;
	
	/**
	 * Transient because listeners are not serializable; the private setter limits replacement to
	 * this class.
	 */
	@Getter @Setter(AccessLevel.PRIVATE)
	private transient ActionListener cancelListener;
	
	/**
	 * Constructor
	 * 
	 * @param message
	 */
	public ConfirmationDialog(String message) {
		super(message, MessageDialogType.INFORMATION);
		confirmed = false;
		initConfirmationDialog();
	}
	
	/**
	 * Constructor with message type 
	 * 
	 * @param message
	 * @param messageType
	 */
	public ConfirmationDialog(String message, MessageDialogType messageType) {
		super(message, messageType);
		confirmed = false;
		initConfirmationDialog();
	}
	
	/**
	 * Constructor with title and message type 
	 * 
	 * @param messageTitle
	 * @param message
	 * @param messageType
	 */
	public ConfirmationDialog(String messageTitle, String message, MessageDialogType messageType) {
		super(messageTitle, message, messageType);
		confirmed = false;
		initConfirmationDialog();
	}
	
	/* (non-Javadoc)
	 * @see com.dravanix.client.swing.dialog.generic.MessageDialog#createDialogPanel()
	 */
	@Override
	protected AbstractBaseDialogPanel createDialogPanel() {
		// Called from create(), after the constructor has set both listeners, so the panel
		// receives them rather than nulls.
		return new ConfirmationDialogPanel(getMessageTitle(), getMessageText(), getIcon() , getIconColor(), getActionListener(), getCancelListener());
	}
	
	/**
	 * Init dialog
	 */
	private void initConfirmationDialog() {
		// dialog will be modal 
		setModal(true);
		// Replaces the close-only listener installed by MessageDialog with one that also records
		// confirmation.
		prepareConfirmationListener();
		prepareCancelListener();
	}
	
	/**
	 * Setup cancel listener
	 */
	private void prepareCancelListener() {
		// Closes without touching confirmed, so a cancelled dialog reports false.
		this.setCancelListener(event -> close());
	}
	
	/**
	 * Setup confirmation listener
	 */
	private void prepareConfirmationListener() {
		this.setActionListener(event -> {
			// set confirmed
			setConfirmed(true);
			// Confirmed is set before closing so it is already true when the caller reads it after
			// the dialog closes.
			close();
		});
	}

	/**
	 * Adjust confirmed value
	 * 
	 * @param confirmed
	 */
	protected void setConfirmed(boolean confirmed) {
		this.confirmed = confirmed;
	}
}
