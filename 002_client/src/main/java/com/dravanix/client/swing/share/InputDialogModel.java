/*
 * Plain bean holding the five texts an input dialog shows: its title, header, field label and the
 * labels of its two buttons; Lombok generates a getter and a setter for each.
 */
package com.dravanix.client.swing.share;

import lombok.Getter;
import lombok.Setter;

/**
 * Texts shown by an {@link com.dravanix.client.swing.dialog.InputDialog}.
 */
@Getter
@Setter
public class InputDialogModel {
	private String dialogTitle;
	private String header;
	private String label;
	private String okButton;
	private String cancelButton;
}
