package com.dravanix.client.swing.dialog.generic;

import java.awt.Dimension;
import java.awt.event.ActionListener;

/**
 * Dialog factory
 */
public final class DialogFactory {

	/**
	 * Generate message dialog with given message
	 * 
	 * @param message
	 * @param actionListener
	 */
	public static void createMessageDialog(String message, ActionListener actionListener) {
		// Not made modal, so this returns without waiting for the user.
		new MessageDialog(message, actionListener).createAndOpen();
	}
	
	/**
	 * Create and open message dialog
	 * 
	 * @param message
	 */
	public static void createModalMessageDialog(String message) {
		// create message dialog
		MessageDialog messageDialog = new MessageDialog(message);
		// set message dialog modal
		messageDialog.setModal(true);
		// Modal, so the user must close this dialog before returning to the window behind it.
		messageDialog.createAndOpen();
	}

	/**
	 * Create and open message dialog for the specified type
	 * 
	 * @param message
	 * @param messageDialogType
	 */
	public static void createModalMessageTypeDialog(String message, MessageDialogType messageDialogType) {
		// create message type dialog
		MessageTypeDialog messageTypeDialog = new MessageTypeDialog(message, messageDialogType);
		// set dialog modal
		messageTypeDialog.setModal(true);
		messageTypeDialog.createAndOpen();
	}
	
	/**
	 * Create modal message dialog
	 * 
	 * @param title
	 * @param message
	 * @param messageDialogType
	 */
	public static void createModalMessageTypeDialog(String title, String message, MessageDialogType messageDialogType) {
		// create message type dialog
		MessageTypeDialog messageTypeDialog = new MessageTypeDialog(title, message, messageDialogType);
		// set dialog modal
		messageTypeDialog.setModal(true);
		messageTypeDialog.createAndOpen();
	}
	

	
	/**
	 * Open message dialog with given action listener
	 * 
	 * @param message
	 * @param messageDialogType
	 * @param actionListener
	 */
	public static void createMessageTypeDialog(String message, MessageDialogType messageDialogType, ActionListener actionListener) {
		new MessageTypeDialog(message, messageDialogType, actionListener).createAndOpen();
	}
	
	/**
	 * Open message type dialog with title
	 * 
	 * @param title
	 * @param message
	 * @param messageDialogType
	 * @param actionListener
	 */
	public static void createMessageTypeDialog(String title, String message, MessageDialogType messageDialogType, ActionListener actionListener) {
		new MessageTypeDialog(title, message, messageDialogType, actionListener).createAndOpen();
	}
	
	/**
	 * Gives feedback if the users clicks on ok 
	 * 
	 * @param message
	 * @param messageDialogType
	 * 
	 * @return feedback if user has clicked on ok
	 */
	public static boolean createConfirmationDialog(String message, MessageDialogType messageDialogType) {
		// The dialog is made modal in its constructor, so the result is read only after the user
		// has answered.
		return initConfirmationDialog(new ConfirmationDialog(message, messageDialogType));
	}
	
	/**
	 * Create confirmation dialog with title
	 * 
	 * @param title
	 * @param message
	 * @param messageType
	 * @return
	 */
	public static boolean createConfirmationDialog(String title, String message, MessageDialogType messageType) {
		return initConfirmationDialog(new ConfirmationDialog(title, message, messageType));
	}

	/**
	 * Simple confirm the action 
	 * 
	 * @param questionMessage
	 * @return
	 */
	public static boolean confirmAction(String questionMessage) {
		// Uses the information type, so the title falls back to the default information label.
		return createConfirmationDialog(questionMessage, MessageDialogType.INFORMATION);
	}
	
	/**
	 * Confirm action with custom title
	 * 
	 * @param title
	 * @param questionMessage
	 * @return
	 */
	public static boolean confirmAction(String title, String questionMessage) {
		return createConfirmationDialog(title, questionMessage, MessageDialogType.INFORMATION);
	}
	
	/**
	 * Create dialog with yes and no
	 * 
	 * @param message
	 * @param messageType
	 * @return
	 */
	public static boolean createYesNoDialog(String message, MessageDialogType messageType) {
		YesNoDialog yesNoDialog = new YesNoDialog(message, messageType);
		yesNoDialog.setPreferredDimension(new Dimension());
		return initConfirmationDialog(yesNoDialog);
	}
	
	/**
	 * Create dialog with yes and no 
	 * 
	 * @param title
	 * @param message
	 * @param messageType
	 * @param dimension optional
	 * @return
	 */
	public static boolean createYesNoDialog(String title, String message, MessageDialogType messageType, Dimension dimension) {
		// A null or empty title falls back to the message type label in MessageTypeDialog.
		YesNoDialog yesNoDialog = new YesNoDialog(title, message, messageType);
		// set custom dimension if applied
		if (dimension != null) {
			yesNoDialog.setPreferredSize(dimension);
			// Packs again so the new preferred size is applied before the dialog opens.
			yesNoDialog.pack();
		}
		return initConfirmationDialog(yesNoDialog);
	}
	
	/**
	 * Init confirmation dialog
	 * 
	 * @param confirmationDialog
	 * @return
	 */
	private static boolean initConfirmationDialog(ConfirmationDialog confirmationDialog) {
		// Opens and returns isConfirmed(); modality means this is read after the dialog closes.
		confirmationDialog.createAndOpen();
		return confirmationDialog.isConfirmed();
	}
	
	/**
	 * Ask user for his decision 
	 * 
	 * @param message
	 * @return
	 */
	public static boolean confirmDecision(String message) {
		// Uses the overload without a dimension, so the default size applies.
		return createYesNoDialog(message, MessageDialogType.INFORMATION);
	}
	
	/**
	 * Confirm decision with custom title
	 * 
	 * @param title
	 * @param message
	 * @return
	 */
	public static boolean confirmDecision(String title, String message) {
		// create yes no dialog with custom title and message
		return createYesNoDialog(title, message, MessageDialogType.INFORMATION, null);
	}
	
	/**
	 * Create an error message 
	 * 
	 * @param title
	 * @param message
	 */
	public static void errorMessage(String title, String message) {
		// Error and warning helpers all open modal dialogs.
		createModalMessageTypeDialog(title, message, MessageDialogType.ERROR);
	}
	
	/**
	 * Create error message
	 * 
	 * @param message
	 */
	public static void errorMessage(String message) {
		createModalMessageTypeDialog(message, MessageDialogType.ERROR);
	}
	
	/**
	 * Warning message
	 * 
	 * @param title
	 * @param message
	 */
	public static void warningMessage(String title, String message) {
		createModalMessageTypeDialog(title, message, MessageDialogType.WARNING);
	}
	
	/**
	 * Create warning message
	 * 
	 * @param message
	 */
	public static void warningMessage(String message) {
		createModalMessageTypeDialog(message, MessageDialogType.WARNING);
	}
	
	/**
	 * Private constructor
	 */
	private DialogFactory() {}
}
