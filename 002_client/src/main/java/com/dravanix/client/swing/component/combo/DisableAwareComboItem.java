/*
 * Holds one combo box entry: a value, a display label, a tooltip, an optional icon path and an
 * enabled flag. The renderers in this package read the label, tooltip, icon path and enabled flag,
 * and DisableAwareComboBox refuses to select the item while it is disabled.
 */
package com.dravanix.client.swing.component.combo;

import com.dravanix.util.Assert;

/**
 * A combo box item with a label, tooltip, optional icon and enabled state.
 */
public class DisableAwareComboItem implements ITooltipAwareComboItem, IDisableAwareComboItem,
        IIconAwareComboItem {
    /**
     * Both constructors assert this is non-null; the label, tooltip and icon path may be null.
     */
    private Object value;
    private String label;
    private String toolTipText;
    private boolean enabled;
    /**
     * Stays null unless the five-argument constructor is used, and IconAwareComboItemRenderer then
     * shows no icon.
     */
    private String iconPath;


    public DisableAwareComboItem(Object value, String label, String toolTipText, boolean enabled) {
        Assert.notNull(value, "Value may not be null!");

        this.label = label;
        this.value = value;
        this.toolTipText = toolTipText;
        this.enabled = enabled;
    }

    /**
     * Create a combo box item with an icon.
     *
     * @param iconPath the path describing the icon
     */
    public DisableAwareComboItem(Object value, String label, String toolTipText, String iconPath,
            boolean enabled) {
        Assert.notNull(value, "Value may not be null!");

        this.label = label;
        this.value = value;
        this.toolTipText = toolTipText;
        this.enabled = enabled;
        this.iconPath = iconPath;
    }


    @Override
    public String getIconPath() {
        return this.iconPath;
    }

    @Override
    public String getLabel() {
        return this.label;
    }

    @Override
    public String getToolTipText() {
        return this.toolTipText;
    }

    public void setToolTipText(String toolTipText) {
        this.toolTipText = toolTipText;
    }

    @Override
    public Object getValue() {
        return value;
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Renderers check this flag on every render call, so a change shows up the next time the
        // list paints.
        this.enabled = enabled;
    }

}
