package com.dravanix.client.swing.component.combo;

/**
 * A combo box item with a label, a tooltip and a value.
 */
public interface ITooltipAwareComboItem {

    public String getLabel();

    /**
     * Shown as the tooltip of the whole list while the item is rendered.
     */
    public String getToolTipText();

    public Object getValue();

}
