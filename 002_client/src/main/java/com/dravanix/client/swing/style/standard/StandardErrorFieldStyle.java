/*
 * Error style for text fields, password fields and combo boxes, including their subclasses. It
 * marks the component with the error border and requests focus for it.
 */
package com.dravanix.client.swing.style.standard;

import com.dravanix.client.swing.style.AbstractComponentStyle;
import com.dravanix.client.swing.style.IComponentErrorStyle;
import com.dravanix.client.swing.util.LookAndFeelUtil;

import java.awt.Component;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

public class StandardErrorFieldStyle extends AbstractComponentStyle implements IComponentErrorStyle
{
    @Override
    public Accept accept(final Component component)
    {
        return doAcceptTypes(component, Accept.TRUE, JTextField.class, JPasswordField.class, JComboBox.class);
    }

    @Override
    public void apply(final Component component)
    {
        final JComponent jComponent = (JComponent) component;
        // The error border replaces whatever border the normal styles set; nothing in this class
        // restores the earlier border.
        jComponent.setBorder(LookAndFeelUtil.createErrorBorder());
        jComponent.requestFocus();
    }
}
