/*
 * Drop target that switches tabs while something is dragged over a tab header, so the pointer can
 * reach a component on a tab that was hidden.
 */
package com.dravanix.client.swing.dnd;

import java.awt.Point;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetListener;

import javax.swing.JTabbedPane;

public class TabbedPaneDropTarget extends DropTarget implements DropTargetListener {

	private static final long serialVersionUID = 8555391417366175018L;

	private final JTabbedPane pane;
	private int index;

	public TabbedPaneDropTarget(final JTabbedPane pane) {
		this.pane = pane;
		index = -1;
	}

	@Override
	public synchronized void dragOver(final DropTargetDragEvent dtde) {
		final Point location = dtde.getLocation();
		final int currentIndex = pane.indexAtLocation(location.x, location.y);
		// Index -1 means the pointer is off any tab and is ignored. A tab is selected once when
		// the pointer enters it, not on every move.
		if (currentIndex != index && currentIndex >= 0) {
			index = currentIndex;
			pane.setSelectedIndex(index);
		}
	}
}
