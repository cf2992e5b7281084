/*
 * Styles text fields and their subclasses with the text-field font, a default border, and a
 * background that changes while focused. The nested listener captures the background when it is
 * constructed and restores it on focus loss. Any background meant to persist must therefore
 * already be set when apply runs. Subclasses call apply first and then add their own settings.
 */
package com.dravanix.client.swing.style.standard;

import com.dravanix.client.swing.style.AbstractComponentStyle;
import com.dravanix.client.swing.util.LookAndFeelUtil;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JComponent;
import javax.swing.JTextField;
import javax.swing.text.JTextComponent;

public class StandardFieldStyle extends AbstractComponentStyle
{
    @Override
    public Accept accept(final Component component)
    {
        return doAcceptTypes(component, Accept.TRUE, JTextField.class);
    }

    @Override
    public void apply(final Component component)
    {
        // accept admits only JTextField and its subclasses, which are JComponents, so the cast
        // holds for accepted components.
        final JComponent jComponent = (JComponent) component;
        applyFont(LookAndFeelUtil.getTextFieldFont(), component);
        jComponent.setBorder(LookAndFeelUtil.createDefaultBorder(null));
        // A new listener is added on every call, so applying the style twice to one field stacks
        // two listeners.
        jComponent.addFocusListener(new FocusGainedBackgroundListener(component));
    }

    public static class FocusGainedBackgroundListener implements FocusListener
    {

        /**
         * Captured once; any later change to the background is overwritten on focus loss.
         */
        protected Color originalColor;

        public FocusGainedBackgroundListener(final Component component)
        {
            this.originalColor = component.getBackground();
        }

        @Override
        public void focusGained(final FocusEvent event)
        {
            final Component component = event.getComponent();
            // Non-editable text components are skipped on both gain and loss, so they never show
            // the focus color.
            if (JTextComponent.class.isAssignableFrom(component.getClass()) && !((JTextComponent)component).isEditable()) {
                return;
            }
            component.setBackground(LookAndFeelUtil.getFocusGainedBackground());
        }

        @Override
        public void focusLost(final FocusEvent event)
        {
            final Component component = event.getComponent();
            if (JTextComponent.class.isAssignableFrom(component.getClass()) && !((JTextComponent)component).isEditable()) {
                return;
            }
            component.setBackground(originalColor);
        }
    }
}
