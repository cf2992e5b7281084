package com.dravanix.client.swing.component.combo;

/**
 * Special combo box item
 *
 */
public interface IDisableAwareComboItem {

    /**
     * @return Whether this model element is enabled for selection
     */
    boolean isEnabled();

    /**
     * Disabled items are refused by DisableAwareComboBox and rendered greyed out.
     */
    void setEnabled(boolean enabled);
}
