/*
 * Renders the file path column as a label. The label text is shortened by FileNameShortener to
 * maxStringLength, while the tooltip keeps the full path.
 */
package com.dravanix.client.sync.dialogs.confirm.renderer;

import com.dravanix.client.sync.util.FileNameShortener;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

import lombok.AllArgsConstructor;

/**
 * Lombok generates a constructor that takes maxStringLength.
 */
@AllArgsConstructor
public class FilePathColumnRenderer extends DefaultTableCellRenderer {
    private static final long serialVersionUID = -992466007529949088L;
    private int maxStringLength;

    public FilePathColumnRenderer() {
        // With no limit given, the largest int is passed as the length limit.
        this(Integer.MAX_VALUE);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Component getTableCellRendererComponent(JTable table, Object value,
            boolean isSelected, boolean hasFocus, int row, int column) {
        Component component = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        // The cell value must be the String path that the model returns for column 1; any other
        // type fails this cast.
        String text = (String) value;
        String shortString = FileNameShortener.shortenPath(text, maxStringLength);

        JLabel label = (JLabel) component;
        label.setText(shortString);
        label.setToolTipText(text);

        return component;
    }

}
