package com.dravanix.client.swing.component.combo;

/**
 * A combo box item that may carry an icon.
 */
@FunctionalInterface
public interface IIconAwareComboItem {
    /**
     * As soon as the iconpath is set return it for rendering it.
     *
     * @return A path describing an icon
     */
    public String getIconPath();

}
