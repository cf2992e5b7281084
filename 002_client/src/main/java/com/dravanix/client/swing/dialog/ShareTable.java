/*
 * Table for share listings with no spacing between cells, which remembers a single clicked row and
 * owns at most one pending rename thread.
 */
package com.dravanix.client.swing.dialog;

import com.dravanix.client.swing.handler.UIActionHandler;

import java.awt.Dimension;

import javax.swing.JTable;
import javax.swing.table.TableModel;

public class ShareTable extends JTable {

	private static final long serialVersionUID = -7966754532186376400L;
	private TableEntryRenameThread renameThread = null;
	private int clickedRowIndex = -1;

	public ShareTable(TableModel tableModel) {
		super(tableModel);
		setIntercellSpacing(new Dimension(0, 0));
	}

	public int getClickedRowIndex() {
		return clickedRowIndex;
	}

	public void resetClickedRowIndex() {
		this.clickedRowIndex = -1;
	}

	public void setClickedRowIndex() {
		// Records the row only when exactly one row is selected; otherwise resets to -1.
		if (getSelectedRowCount() == 1) {
			clickedRowIndex = getSelectedRow();
		} else {
			resetClickedRowIndex();
		}
	}

	public void startCellEditingThread(UIActionHandler actionHandler) {
		// Terminating the previous thread first means only the latest request can start editing.
		terminateCellEditingThread();
		renameThread = new TableEntryRenameThread(actionHandler);
		renameThread.start();
	}

	public void terminateCellEditingThread() {
		if (renameThread != null && renameThread.isAlive()) {
			renameThread.terminate();
		}
		renameThread = null;
	}

}
