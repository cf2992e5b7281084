package com.dravanix.client.swing.dialog;

import com.dravanix.client.Messages;
import com.dravanix.client.swing.share.InputDialogModel;
import com.dravanix.util.ValidationUtil;

import java.awt.Component;

/**
 * Input dialog to validate share creation name. Avoids special characters and length.
 */
public class ValidateShareCreateInputDialog extends InputDialog {
	private static final long serialVersionUID = 852075959709956324L;
	
	/** Maximum allowed length of input. */
	private int maxTextLength;	

	public ValidateShareCreateInputDialog(InputDialogModel model, Component parent, int maxTextLength) {
		super(model, parent);
		this.maxTextLength = maxTextLength;
	}

	@Override
	public boolean validateInput() {
		// Input must fulfill name conventions.
		if (ValidationUtil.dataroomContainsForbiddenChars(getText())) {
			showError(getTxtField(), Messages.INPUT_FIELD_CONTAINS_SPECIAL_CHARACTER);
			return false;
		}
		// A length equal to the maximum passes; with a maximum of 50, 51 characters fail.
		if (getText().length() > maxTextLength) {
			showError(getTxtField(), String.format(Messages.INPUT_FIELD_LENGTH_ERROR, maxTextLength));
			return false;
		}
		return true;
	}
}
