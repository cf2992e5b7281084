/*
 * Renders an Icon-valued table cell as a centered icon with no text.
 */
package com.dravanix.client.swing.table.panel;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

public class IconColumnRenderer extends DefaultTableCellRenderer {

	private static final long serialVersionUID = 839685440601819832L;
	
	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		DefaultTableCellRenderer c = (DefaultTableCellRenderer) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		// A non-null value that is not an Icon throws ClassCastException here; the text is cleared
		// so the superclass's string form of the value does not show beside the icon.
		c.setIcon((Icon) value);
		c.setText("");
		c.setHorizontalAlignment(SwingConstants.CENTER);
		return c;
	}
}
