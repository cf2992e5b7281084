/*
 * Sets the text-field font on spinners and returns TRUE_NOT_RECURSE, so the manager does not style
 * the spinner's child components.
 */
package com.dravanix.client.swing.style.standard;

import com.dravanix.client.swing.style.AbstractComponentStyle;
import com.dravanix.client.swing.util.LookAndFeelUtil;

import java.awt.Component;

import javax.swing.JSpinner;

public class StandardJSpinnerStyle extends AbstractComponentStyle {

    @Override
    public Accept accept(Component component)
    {
        return doAcceptTypes(component, Accept.TRUE_NOT_RECURSE, JSpinner.class);
    }

    @Override
    public void apply(Component component)
    {
        applyFont(LookAndFeelUtil.getTextFieldFont(), component);
    }
    
}
