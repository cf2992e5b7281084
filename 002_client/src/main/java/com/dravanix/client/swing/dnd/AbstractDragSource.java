/*
 * Shared drag-source logic for the share tree and table. Subclasses fill transferable and
 * draggedNodes when a gesture starts and call startDrag on the DragSource. After a successful
 * drop, this class refreshes the views from the lowest common parent of the dragged nodes. Only
 * drop completion is handled; the other drag callbacks do nothing.
 */
package com.dravanix.client.swing.dnd;

import com.dravanix.client.swing.share.ShareContainer;
import com.dravanix.client.swing.util.ShareControlUtil;
import com.dravanix.model.INode;

import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;
import java.util.ArrayList;
import java.util.List;

public abstract class AbstractDragSource implements DragSourceListener,	DragGestureListener {

	protected DragSource source;
	protected TransferableShareTreeNode transferable;
	/**
	 * Set by the subclass on each gesture and read after the drop to find which folders changed.
	 */
	protected List<INode> draggedNodes;

	protected ShareContainer owner;

	public AbstractDragSource(ShareContainer owner) {

		this.owner = owner;
		source	= new DragSource();
	}

	@Override
	public void dragEnter(DragSourceDragEvent dsde) {
	}

	@Override
	public void dragExit(DragSourceEvent dse) {
	}

	@Override
	public void dragOver(DragSourceDragEvent dsde) {
	}

	@Override
	public void dropActionChanged(DragSourceDragEvent dsde) {
	}

	@Override
	public void dragDropEnd(final DragSourceDropEvent dsde) {

		if(dsde.getDropSuccess()) {

			List<String> parentUuids	= new ArrayList<String>();

			if(draggedNodes != null) {

				for (INode node : draggedNodes) {
					parentUuids.add(node.getParentUuid());
				}
			}

			INode node	= null;
			// Parents are looked up by uuid. A drop with no recorded nodes passes an empty list
			// here.
			List<INode> nodes	= ShareControlUtil.getNodesByUuids(owner.getService(), parentUuids);

			if(nodes != null) {

				node	= ShareControlUtil.getLowestCommonParent(owner.getService(), nodes);
			}

			//if we didnt find the parent of the dragged node, we take the root folder
			if(node == null) {
				node	= (INode) owner.getTree().getModel().getRoot();
			}

			owner.getActionHander().updateViews(node, true);
		}
	}
}
