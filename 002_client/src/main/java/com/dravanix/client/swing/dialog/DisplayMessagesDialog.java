/*
 * Static shortcuts that hand an error or a typed message, with its title, straight to
 * DialogFactory; Lombok's private no-argument constructor keeps the class from being instantiated.
 */
package com.dravanix.client.swing.dialog;

import com.dravanix.client.swing.dialog.generic.DialogFactory;
import com.dravanix.client.swing.dialog.generic.MessageDialogType;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;

@NoArgsConstructor(access = AccessLevel.PRIVATE)
public class DisplayMessagesDialog {
	
	public static void showErrorMessage(String title ,String message) {
		DialogFactory.errorMessage(title, message);
	}

	public static void showMessage(String title, String message, MessageDialogType messageType) {
		DialogFactory.createModalMessageTypeDialog(title, message, messageType);
	}
	
}
