package com.dravanix.client.swing.component.combo;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

/**
 * Renders the label of a combo box item and shows its tooltip on the list.
 */
public class TooltipAwareComboItemRenderer extends JLabel implements ListCellRenderer {
    private static final long serialVersionUID = -8621635647921999855L;

    @Override
    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
            boolean cellHasFocus) {

        if (value instanceof ITooltipAwareComboItem) {
            // The tooltip goes on the list, not on the cell, so the list shows the tooltip of the
            // last rendered item.
            list.setToolTipText(((ITooltipAwareComboItem) value).getToolTipText());
            setText(((ITooltipAwareComboItem) value).getLabel());
        }

        // One label instance is returned for every cell.
        return this;
    }

}
