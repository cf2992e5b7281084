/*
 * Transferable that carries a list of share nodes, wrapped in a NodeListContainer, under one
 * custom flavour that the drop and paste code checks for.
 */
package com.dravanix.client.swing.dnd;

import com.dravanix.model.INode;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.util.List;

/**
 * share tree node transferable
 *
 */
public class TransferableShareTreeNode implements Transferable {

	public static final DataFlavor	SHARE_NODE_FLAVOR	= new DataFlavor(NodeListContainer.class, "List of Nodes");

	private DataFlavor[] flavors = {
		SHARE_NODE_FLAVOR,
	};


	private NodeListContainer nodes;

	public TransferableShareTreeNode(List<INode> nodes) {
		this.nodes	= new NodeListContainer(nodes);
	}

	@Override
	public Object getTransferData(DataFlavor f) throws UnsupportedFlavorException, IOException {

		if(this.isDataFlavorSupported(f)) {
			return nodes;
		} else {
			throw new UnsupportedFlavorException(f);
		}
	}

	@Override
	public synchronized DataFlavor[] getTransferDataFlavors() {

		return flavors;
	}

	@Override
	public boolean isDataFlavorSupported(DataFlavor f) {

		// Support is judged by representation class alone. Any flavour whose class is
		// NodeListContainer gets the same wrapper back, and any other flavour makes
		// getTransferData throw.
		return f.getRepresentationClass() == NodeListContainer.class;
	}
}
