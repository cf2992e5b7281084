/*
 * Overwrite prompt for downloads. It shares the already-exists header and body text with the
 * upload variant and differs only in the cancel-download label; the one-argument constructor shows
 * that button.
 */
package com.dravanix.client.swing.dialog;

import com.dravanix.client.Messages;

public class OverwriteDownloadDialog extends OverwriteDialog {
	
	private static final long serialVersionUID = -7590799745821972469L;

	public OverwriteDownloadDialog(String elementName) {
		this(elementName, true);
	}
	
	public OverwriteDownloadDialog(String elementName, boolean showCancelTransferButton) {
		super(	Messages.MSG_SHARE_ELEMENT_ALREADY_EXISTS_HEADER,
				Messages.MSG_SHARE_ELEMENT_ALREADY_EXISTS,
				Messages.LBL_CANCEL_DOWNLOAD,
				elementName,
				showCancelTransferButton);
	}

}
