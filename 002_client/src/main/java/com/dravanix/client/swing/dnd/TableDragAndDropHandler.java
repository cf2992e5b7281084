/*
 * Drop handler for the share table. It accepts only JTable targets that carry share-node or
 * file-list flavours, and takes the target folder from ShareControlUtil.
 */
package com.dravanix.client.swing.dnd;

import com.dravanix.client.swing.handler.UIActionHandler;
import com.dravanix.client.swing.share.ShareContainer;
import com.dravanix.client.swing.util.ShareControlUtil;
import com.dravanix.model.IFolder;

import java.awt.datatransfer.DataFlavor;

import javax.swing.JComponent;
import javax.swing.JTable;

/**
 * class to support dnd for a JTable
 *
 */
public class TableDragAndDropHandler extends AbstractDragAndDropHandler  {

	private static final long serialVersionUID = -3214156221490838817L;

	public TableDragAndDropHandler(ShareContainer container, UIActionHandler actionHandler) {
		super(container, actionHandler);
	}

	@Override
	public boolean canImport(JComponent comp, DataFlavor[] transferFlavors) {

		boolean result	= false;

		// Both conditions must hold: any other component type is refused even when its flavour is
		// accepted.
		if(comp instanceof JTable &&  this.flavoursAccepted(transferFlavors)) {

			result	= true;
		}

		return result;
	}

	@Override
	public IFolder getParentForImport(JComponent comp) {
		// A null result makes importData reject the drop.
		return ShareControlUtil.getParentForImportInTable(comp);
	}
}
