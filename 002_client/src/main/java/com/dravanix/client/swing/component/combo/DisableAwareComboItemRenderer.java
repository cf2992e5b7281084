package com.dravanix.client.swing.component.combo;

import com.dravanix.client.swing.icon.FontAwesomeUtil;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JList;

/**
 * Renders disabled combo box items greyed out and not focusable.
 */
public class DisableAwareComboItemRenderer extends TooltipAwareComboItemRenderer {
    private static final long serialVersionUID = -3723029144105517628L;

    @Override
    public Component getListCellRendererComponent(JList list, Object value, int index,
            boolean isSelected, boolean cellHasFocus) {
        // Items of other types keep whatever foreground and focusability the shared label was last
        // given.
        if (value instanceof IDisableAwareComboItem) {
            if (((IDisableAwareComboItem) value).isEnabled()) {
                // the item is enabled -> set normal colors and allow focus
                setFocusable(true);
                setForeground(Color.BLACK);
            }
            else {
                // this item is disabled -> disable focus and paint it greyed out
                setFocusable(false);
                setForeground(FontAwesomeUtil.DISABLED_COLOR);
            }
        }

        // The superclass sets text and tooltip and returns this same label, so the colour and
        // focusability set here stay on it.
        return super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
    }

}
