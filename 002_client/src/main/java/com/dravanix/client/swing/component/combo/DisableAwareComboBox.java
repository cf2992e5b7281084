package com.dravanix.client.swing.component.combo;

import javax.swing.JComboBox;

/**
 * A combo box that refuses to select disabled items.
 */
public class DisableAwareComboBox extends JComboBox<DisableAwareComboItem> {
    private static final long serialVersionUID = -1478700577075599529L;

    public DisableAwareComboBox() {
        setRenderer(new DisableAwareComboItemRenderer());
    }

    /**
     * A disabled item is silently ignored and the previous selection stays; null and objects of
     * other types are passed on unchanged.
     */
    @Override
    public void setSelectedItem(Object anObject) {
        // do not allow selected items if they are marked as disabled
        if (!((anObject instanceof IDisableAwareComboItem) && (((IDisableAwareComboItem) anObject).isEnabled() == false))) {
            super.setSelectedItem(anObject);
        }
    }
}
