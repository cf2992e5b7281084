package com.dravanix.client.swing.component.combo;

import com.dravanix.client.swing.util.SwingResourceManager;

import java.awt.Component;

import javax.swing.JList;

/**
 * This combo box item renderer is enabling us to render something additional as the base class is
 * doing to a combo box.
 */
public class IconAwareComboItemRenderer extends DisableAwareComboItemRenderer {
    private static final long serialVersionUID = -431255824937211851L;

    /**
     * Adds the item's icon on top of the colour and tooltip handling of the superclasses.
     */
    @Override
    public Component getListCellRendererComponent(JList list, Object value, int index,
            boolean isSelected, boolean cellHasFocus) {
        setIcon(null);
        if (value instanceof IIconAwareComboItem) {
            String iconPath = ((IIconAwareComboItem) value).getIconPath();
            if (iconPath != null) {
                setIcon(SwingResourceManager.getIcon(iconPath));
            }
        }
        // The icon is set before delegating; the superclasses set text, colour and focusability
        // but never the icon.
        return super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
    }


}
