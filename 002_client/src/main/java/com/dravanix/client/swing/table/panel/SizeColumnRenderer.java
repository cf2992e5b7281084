/*
 * Renders byte counts in a table column as readable sizes, right-aligned.
 */
package com.dravanix.client.swing.table.panel;

import com.dravanix.util.FileUtil;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

public class SizeColumnRenderer extends DefaultTableCellRenderer {

	private static final long serialVersionUID = 839685440601819832L;

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {

		DefaultTableCellRenderer c = (DefaultTableCellRenderer) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		// Only Long values are reformatted; any other value keeps the text the superclass set from
		// it, still right-aligned.
		if (value instanceof Long size) {
			c.setText(FileUtil.bytesToString(size));
		}
		c.setHorizontalAlignment(SwingConstants.RIGHT);
		return c;
	}
}
