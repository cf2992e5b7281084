package com.dravanix.client.swing.util;

import com.dravanix.client.cache.IServiceWrapper;
import com.dravanix.client.swing.dialog.ShareFolderModel;
import com.dravanix.model.IFolder;
import com.dravanix.model.INode;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.tree.TreePath;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;

/**
 * Helper class for the share swing controls
 */
@NoArgsConstructor(access = AccessLevel.PRIVATE)
public final class ShareControlUtil {

	/**
	 * Returns null for anything but a JTree. A drop location wins; otherwise the selection is the
	 * target.
	 */
	public static IFolder getParentForImportInTree(JComponent comp) {
		if (!(comp instanceof JTree)) {
			return null;
		}
		JTree tree = (JTree) comp;
		JTree.DropLocation dl = tree.getDropLocation();
		TreePath sp = null;
		if (dl != null && dl.getPath() != null) {
			sp = dl.getPath();
		} else {
			// no drop location, maybe this is triggered by keyboard shortcut like strg+v -> use selection path as target instead
			sp = tree.getSelectionPath();;
		}
		
		return getFolderByPathInTree(tree, sp);
	}
	
	/**
	 * Walks up the path until it reaches a folder. With no path, or no folder on it, the model
	 * root is used, so the root must be an IFolder or the cast fails.
	 */
	private static IFolder getFolderByPathInTree(JTree tree, TreePath dropPath) {
		IFolder target = null;
		
		if (dropPath != null) {
			INode dropNode = (INode) dropPath.getLastPathComponent();

			if (dropNode instanceof IFolder) {
				target = (IFolder) dropNode;
			} else {
				target = getFolderByPathInTree(tree, dropPath.getParentPath());
			}
		}
		if (target == null) {
			target = (IFolder) tree.getModel().getRoot();
		}
		
		return target;
	}

	/**
	 * Returns null for anything but a JTable, and the table model must be a ShareFolderModel. View
	 * rows are converted to model rows because sorting or filtering can reorder them.
	 */
	public static IFolder getParentForImportInTable(JComponent comp) {
		if (!(comp instanceof JTable)) {
			return null;
		}
		JTable table = (JTable) comp;

		JTable.DropLocation dropLocation = table.getDropLocation();

		INode targetNode = null;
		if (dropLocation == null || dropLocation.getRow() < 0) {
			// no droplocation. happens when paste or up level action is triggered -> default back to selected node
			// get the selected row:
			int selectedRow = table.getSelectedRow();
			if (selectedRow >= 0) {
				int convertedRow = table.convertRowIndexToModel(selectedRow);
				// get its node which should be the target in the move action:
				targetNode = ((ShareFolderModel) table.getModel()).getNodeAt(convertedRow);
			}
		} else {
			if (dropLocation.getRow() >= 0) {
				// get the row given at the cursor position when
				// drag and drop is performed:
				int convertedRow = table.convertRowIndexToModel(dropLocation.getRow());
				// get its node which should be the target in the move action:
				targetNode = ((ShareFolderModel) table.getModel()).getNodeAt(convertedRow);
			}
		}

		return getFolderForItemInTable(table, targetNode);
	}
	
	/**
	 * A folder row is itself the target. A file row, or no row at all, targets the folder the
	 * table currently shows.
	 */
	private static IFolder getFolderForItemInTable(JTable table, INode file) {
		IFolder parentTargetFolder = null;
		if (file != null && file instanceof IFolder) {
			// if drop target is an IFolder in the same Table
			// -> import to this folder
			parentTargetFolder = (IFolder) file;
		}
		if (parentTargetFolder == null) {
			// either a file is dropped which should be moved to the parent 
			// folder of the table model (folder shown in the table model.
			// Or a window is dropped where the files should be moved to the
			// folder shown in the table model.
			parentTargetFolder = (IFolder) ((ShareFolderModel) table.getModel()).getParentNode();
		}
		return parentTargetFolder;
	}
	
	/**
	 * Finds the deepest node shared by all paths, comparing UUIDs at the same depth. For example,
	 * paths [r, a, b] and [r, a, c, d] give a shortest length of 3. Depth 2 differs (b, c) and
	 * depth 1 matches, so a is returned. Null or empty input, or no shared node, returns null.
	 */
	public static INode getLowestCommonParent(IServiceWrapper serviceWrapper, List<INode> interestList) {
		INode commonBaseNode = null;

		if (interestList == null || interestList.isEmpty()) {
			return null;
		}
		int maxCommonBaseDepth = 0;

		List<List<INode>> pathList = new ArrayList<List<INode>>(interestList.size());
		for (INode node : interestList) {
			pathList.add(serviceWrapper.getFlatPathToNode(node, false));
		}
		if (pathList == null || pathList.isEmpty()) {
			return null;
		}

		// determine shortest path.
		int shortestPath = Integer.MAX_VALUE;
		for (List<INode> path : pathList) {
			if (path != null && path.size() < shortestPath) {
				shortestPath = path.size();
			}
		}
		// If every path is null or one path is empty, the search is skipped and null is returned.
		if (shortestPath < Integer.MAX_VALUE && shortestPath > 0) {
			// search upward for base node
			for (int depth = shortestPath-1; depth >= 0; depth--) {
				INode nodeAtDepth = null;
				for (int nodeIndex=0;nodeIndex<pathList.size();nodeIndex++) {
					if (nodeAtDepth == null) {
						nodeAtDepth = pathList.get(nodeIndex).get(depth);
					} else if(!nodeAtDepth.getUuid().equals(pathList.get(nodeIndex).get(depth).getUuid())) {
						// next depth check
						nodeAtDepth=null;
						break;
					}						
				}
				if (nodeAtDepth != null) {
					maxCommonBaseDepth = depth+1;
					break;
				}
			}
		}
		
		if (maxCommonBaseDepth > 0) {
			// take first path and determine only node into this depth -> that is our base node of interest
			commonBaseNode = pathList.get(0).get(maxCommonBaseDepth-1);
		}
				
		return commonBaseNode;			
	}
	
	/**
	 * Null input gives null. UUIDs that resolve to no node are skipped, and the order is kept.
	 */
	public static List<INode> getNodesByUuids(IServiceWrapper serviceWrapper, List<String> uuids) {
		List<INode> resultList = null;		
		if (uuids != null) {
			resultList = new ArrayList<INode>();
			for (String uuid : uuids) {
				INode nodeByUUID = serviceWrapper.getNodeByUuid(uuid);
				if (nodeByUUID != null) {
					resultList.add(nodeByUUID);
				};
			}
		}
		return resultList;
	}
	
}
