/*
 * Overwrite prompt for uploads. It shares the already-exists header and body text with the
 * download variant and differs only in the cancel-upload label; the one-argument constructor shows
 * that button.
 */
package com.dravanix.client.swing.dialog;

import com.dravanix.client.Messages;

public class OverwriteUploadDialog extends OverwriteDialog {
	
	private static final long serialVersionUID = -5782975234351011139L;

	public OverwriteUploadDialog(String elementName) {
		this(elementName, true);
	}
	
	public OverwriteUploadDialog(String elementName, boolean showCancelTransferButton) {
		super(	Messages.MSG_SHARE_ELEMENT_ALREADY_EXISTS_HEADER,
				Messages.MSG_SHARE_ELEMENT_ALREADY_EXISTS,
				Messages.LBL_CANCEL_UPLOAD,
				elementName,
				showCancelTransferButton);
	}

}
