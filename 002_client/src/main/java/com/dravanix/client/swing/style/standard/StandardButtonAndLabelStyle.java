/*
 * Gives labels, buttons, check boxes and radio buttons the label font, and gives plain buttons
 * wider margins. Components whose names start with #scaled are skipped.
 */
package com.dravanix.client.swing.style.standard;

import com.dravanix.client.swing.style.AbstractComponentStyle;
import com.dravanix.client.swing.util.LookAndFeelUtil;

import java.awt.Component;
import java.awt.Insets;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JRadioButton;

public class StandardButtonAndLabelStyle extends AbstractComponentStyle
{
    @Override
    public Accept accept(final Component component)
    {
        final String name = component.getName();
        // This prefix matches the one in StandardScaledButtonAndLabelStyle, so the two styles do
        // not both set a font on the same component.
        if (name != null && name.startsWith("#scaled")) {
            return Accept.FALSE;
        }
        return doAcceptTypes(component, Accept.TRUE, JLabel.class, JButton.class, JCheckBox.class, JRadioButton.class);
    }

    @Override
    public void apply(final Component component)
    {
        applyFont(LookAndFeelUtil.getLabelFont(), component);
        // The class is compared exactly, so subclasses of JButton keep their margins. The insets
        // are 5 at top and bottom and 20 at left and right.
        if (component.getClass() == JButton.class) {
           ((JButton)component).setMargin(new Insets(5, 20, 5, 20));
        }
    }
}
