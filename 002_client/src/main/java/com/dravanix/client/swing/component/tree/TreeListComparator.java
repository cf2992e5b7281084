/*
 * Orders tree children so that folders come before every other node, with ties in each group
 * decided by NodeNameComparator on the names.
 */
package com.dravanix.client.swing.component.tree;

import com.dravanix.client.swing.component.NodeNameComparator;
import com.dravanix.model.IFolder;
import com.dravanix.model.INode;

import java.util.Comparator;

/**
 * Sorts list of folders and shares, folders first.
 */
public class TreeListComparator implements Comparator<INode> {

	private NodeNameComparator comparator = new NodeNameComparator();

	@Override
	public int compare(final INode o1, final INode o2) {
		final boolean firstIsFolder = o1 instanceof IFolder;
		final boolean secondIsFolder = o2 instanceof IFolder;
		// For example, a folder compared with a share returns -1, and two shares go on to the name
		// comparison.
		if ((firstIsFolder || secondIsFolder)) {
			if (firstIsFolder && !secondIsFolder) {
				return -1;
			}
			if (!firstIsFolder && secondIsFolder) {
				return 1;
			}
		}
		return this.comparator.compare(o1.getName(), o2.getName());
	}

}
