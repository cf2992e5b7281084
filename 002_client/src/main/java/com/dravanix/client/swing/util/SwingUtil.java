package com.dravanix.client.swing.util;

import com.dravanix.client.swing.style.ComponentStyleManager;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

import lombok.extern.log4j.Log4j2;

@Log4j2
public final class 	SwingUtil {
	private SwingUtil() {}
	
	public static JFrame runInJFrame(final Component comp, final int minimumWidth, final int minimumHeight, final boolean center) {
		return runInJFrame(comp, minimumWidth, minimumHeight, center, WindowConstants.EXIT_ON_CLOSE);
	}

	/**
	 * The frame is built on the calling thread, but centering and showing happen later on the
	 * event thread, so the returned frame may not be visible yet when this returns.
	 */
	public static JFrame runInJFrame(final Component comp, final int minimumWidth, final int minimumHeight, final boolean center, final int defaultCloseOperation) {
		final JFrame frame = new JFrame();
		frame.setDefaultCloseOperation(defaultCloseOperation);
		frame.setMinimumSize(new Dimension(minimumWidth, minimumHeight));
		frame.getContentPane().add(comp);
		ComponentStyleManager.getInstance().applyStyles(frame);
		// Failures while centering or showing are only logged and never reach the caller.
		SwingUtilities.invokeLater(() -> {
			try {
				if(center) {
					centerFrame(frame);
				}
				frame.setVisible(true);
			} catch( final Exception e ) {
				log.error("Can not run in JFrame", e);
			}
		});
		return frame;
	}

  private static void centerFrame(final JFrame frame) {
    final Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
    final int w = frame.getSize().width;
    final int h = frame.getSize().height;
    // Uses the frame's current size, which setMinimumSize has already raised to at least the
    // minimum. Example: a 1920x1080 screen and an 800x600 frame give (560, 240); a frame larger
    // than the screen gets a negative offset.
    frame.setLocation((screenSize.width - w) / 2, (screenSize.height - h) / 2);
  }

  /**
   * If right click in a row => to set selection, unless the click is part of current selection
   * +CTRL : adds the row if no ALT, simply set else.
   * @param table target
   * @param evt mouse event
   */
  public static void updateSelectionAfterRightClick(final JTable table, final MouseEvent evt) {
    // Select the right-clicked row
    final int viewRow = table.rowAtPoint(evt.getPoint());

    // if viewRow == -1 => no row at this point => do nothing
    if (viewRow < 0) return;

    int modelRow = table.convertRowIndexToModel(viewRow);
    // if modelRow == -1 => no model row for this view row => do nothing
    if (modelRow < 0) return;

    final int[] selectionIndices = table.getSelectedRows();
    // Converted in place so the contains checks below compare model indices with modelRow.
    for(int i=0; i<selectionIndices.length; i++) selectionIndices[i] = table.convertRowIndexToModel(selectionIndices[i]);

    // collect the model indices of the current selection
    final List<Integer> rows = new ArrayList<>();
    if(selectionIndices.length>0) {
      for(int k=0; k<selectionIndices.length; k++) rows.add(selectionIndices[k]);
    }

    // Without Ctrl, or with Alt or AltGr, a click outside the selection replaces it; a click
    // inside keeps the whole selection.
    if(!evt.isControlDown() || evt.isAltDown() || evt.isAltGraphDown()) {
      if (!rows.contains(modelRow)) {
        rows.clear();
        rows.add(modelRow);
      }
    } else {
      if (!rows.contains(modelRow)) {
        rows.add(modelRow);
      }
    }

    // Update selection of the table to match the selected rows
    final ListSelectionModel selModel = table.getSelectionModel();
    selModel.clearSelection();
    int selectionStart=-1, selectionEnd=-1;
    // Rebuilds the selection as intervals, merging view rows that follow each other in list order.
    // Example: 3, 4, 5, 8 become [3,5] and [8,8].
    for(int i: rows) {
      final int r = table.convertRowIndexToView(i);
      if(selectionStart<0) {
        selectionStart = r;
        selectionEnd = r;
      } else if(selectionEnd == r-1) {
        selectionEnd = r;
      } else {
        selModel.addSelectionInterval(selectionStart, selectionEnd);
        selectionStart = r;
        selectionEnd = r;
      }
    }
    if(selectionStart>=0 && selectionEnd>=0) {
      selModel.addSelectionInterval(selectionStart, selectionEnd);
    }
    table.setSelectionModel(selModel);
    table.repaint();
  }
}
