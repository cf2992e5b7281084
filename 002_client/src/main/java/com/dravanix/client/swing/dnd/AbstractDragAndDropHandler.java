/*
 * Swing transfer-handler base for drops onto share views. Subclasses decide whether a component
 * and its flavours are acceptable and which folder receives the drop. This class checks both, then
 * hands the transferable to TransferHelper together with the stored container and action handler.
 * Drags started from components that use it are offered only as moves.
 */
package com.dravanix.client.swing.dnd;

import com.dravanix.client.swing.handler.UIActionHandler;
import com.dravanix.client.swing.share.ShareContainer;
import com.dravanix.model.IFolder;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.util.Arrays;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.TransferHandler;

import lombok.extern.log4j.Log4j2;

import org.apache.commons.collections4.CollectionUtils;

@Log4j2
public abstract class AbstractDragAndDropHandler extends TransferHandler {

	private static final long serialVersionUID = -3342382455146835527L;

	private ShareContainer owner;
	private UIActionHandler actionHandler;

	public AbstractDragAndDropHandler(ShareContainer owner, UIActionHandler actionHandler) {
		super();
		this.owner  = owner;
		this.actionHandler  = actionHandler;
	}

	@Override
	public abstract boolean canImport(JComponent comp, DataFlavor[] transferFlavors);

	/**
	 * Share-node lists are accepted first and platform file lists second. Any other flavour set,
	 * an empty array included, yields false.
	 */
	public boolean flavoursAccepted(DataFlavor[] f) {

		List<DataFlavor> flavours	= Arrays.asList(f);
		log.info("Receiving #{} dnd flavors", CollectionUtils.size(flavours));

		if(flavours.contains(TransferableShareTreeNode.SHARE_NODE_FLAVOR)) {

			log.info("dnd contains {}", TransferableShareTreeNode.SHARE_NODE_FLAVOR);
			return true;
		}

		final boolean result = flavours.contains(DataFlavor.javaFileListFlavor);
		log.info("dnd contains {}, {}", DataFlavor.javaFileListFlavor, result);

		return result;
	}

	public abstract IFolder getParentForImport(JComponent comp);

	@Override
	public int getSourceActions(JComponent comp) {

		return MOVE;
	}

	@Override
	public boolean importData(JComponent comp, Transferable transferable) {

		// The drop is rejected when canImport fails or the subclass finds no target folder, so the
		// import never runs with a null parent.
		if(this.canImport(comp, transferable.getTransferDataFlavors())) {

			final IFolder parent	= this.getParentForImport(comp);

			if(parent != null) {

				return importTransferableData(transferable, parent);
			}
		}

		return false;
	}

	protected boolean importTransferableData(final Transferable t, final IFolder parent) {

		log.info("dnd importing transferable from {}", parent.getName());
		// Passes cutOnCopy as false. After a node drop, the clipboard is cleared only when the
		// shared copy flag is off.
		return TransferHelper.importTransferableData(owner, actionHandler, t, parent, false);
	}
}
