/*
 * Starts a drag from the share table with the nodes of the selected rows. It copies when Ctrl is
 * held and moves otherwise, and picks the matching cursor.
 */
package com.dravanix.client.swing.dnd;

import com.dravanix.client.swing.dialog.ShareFolderModel;
import com.dravanix.client.swing.share.ShareContainer;
import com.dravanix.model.INode;

import java.awt.Cursor;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragSource;
import java.util.List;

public class ShareTableDragSource extends AbstractDragSource {

	public ShareTableDragSource(ShareContainer owner) {
		super(owner);
	}

	@Override
	public void dragGestureRecognized(DragGestureEvent dge) {

		int[] selectedRows	= owner.getTable().getSelectedRows();

		for(int i = 0; i < selectedRows.length; i++)
		{
			// Selection indices refer to the sorted or filtered view. Converting them to model
			// indices keeps the right nodes when the table is sorted.
			selectedRows[i] = owner.getTable().convertRowIndexToModel(selectedRows[i]);
		}

		ShareFolderModel model	= (ShareFolderModel) owner.getTable().getModel();
		final List<INode> children	= model.getChildrenByIndices(selectedRows);

		// An empty selection starts no drag and leaves both the copy flag and the previous
		// draggedNodes untouched.
		if (children == null || children.isEmpty()) {
			return;
		}

		transferable	= new TransferableShareTreeNode(children);
		draggedNodes	= children;

		// As in the tree: holding Ctrl when the gesture starts makes the transfer a copy.
		DataTransferUtility.getInstance().setCopyItems(dge.getTriggerEvent().isControlDown());
		Cursor cursor = DragSource.DefaultCopyDrop;

		if(!DataTransferUtility.getInstance().isCopyItems())
		{
			cursor = DragSource.DefaultMoveDrop;
		}

		source.startDrag(dge, cursor, transferable, this);
	}
}
