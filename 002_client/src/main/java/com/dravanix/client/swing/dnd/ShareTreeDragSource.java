/*
 * Starts a drag from the share tree with every selected node below the root, always showing the
 * copy cursor. Whether it actually copies depends on Ctrl at gesture start.
 */
package com.dravanix.client.swing.dnd;

import com.dravanix.client.swing.share.ShareContainer;
import com.dravanix.model.INode;

import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragSource;
import java.util.ArrayList;
import java.util.List;

import javax.swing.tree.TreePath;

public class ShareTreeDragSource extends AbstractDragSource {

	public ShareTreeDragSource(ShareContainer owner) {
		super(owner);
	}

	@Override
	public void dragGestureRecognized(DragGestureEvent dge) {

		DataTransferUtility.getInstance().setCopyItems(dge.getTriggerEvent().isControlDown());

		final TreePath[] paths	= owner.getTree().getSelectionPaths();

		if (paths == null) {
			return;
		}

		List<INode> nodes	= new ArrayList<INode>();

		final int amountRoot	= 1;

		for (TreePath p : paths) {

			if(p == null)
				continue;

			// A path count of 1 is the root alone, so the root is never dragged. Selecting only
			// the root still starts a drag, with an empty list.
			if (p.getPathCount() > amountRoot) {

				final INode node = (INode) p.getLastPathComponent();
				nodes.add(node);
			}
		}

		transferable	= new TransferableShareTreeNode(nodes);
		draggedNodes	= nodes;

		source.startDrag(dge,	DragSource.DefaultCopyDrop,	transferable, this);
	}
}
