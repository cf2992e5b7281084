/*
 * Makes a button named STYLE_FLAT draw its content area only while the mouse is over it.
 */
package com.dravanix.client.swing.style.standard;

import com.dravanix.client.swing.style.AbstractComponentStyle;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.AbstractButton;
import javax.swing.JButton;

public class StandardFlatStyle extends AbstractComponentStyle
{

    /**
     * Compared exactly against the component name. The type is checked only in apply, so a
     * non-button with this name is accepted but left unchanged.
     */
    private static final String NAME = "STYLE_FLAT";

    @Override
    public Accept accept(final Component component)
    {
        return doAcceptNames(component, Accept.TRUE, NAME);
    }

    @Override
    public void apply(final Component component)
    {
        if (component instanceof JButton) {
            final JButton button = (JButton)component;
            button.setContentAreaFilled(false);
            // The listener acts on the event source, so it affects whichever button fired the
            // event. Each apply call adds another listener.
            button.addMouseListener(new MouseAdapter()
            {
                @Override
                public void mouseEntered(final MouseEvent evt)
                {
                    ((AbstractButton)evt.getSource()).setContentAreaFilled(true);
                }

                @Override
                public void mouseExited(final MouseEvent evt)
                {
                    ((AbstractButton)evt.getSource()).setContentAreaFilled(false);
                }

            });
        }

    }

}
