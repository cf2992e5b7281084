/*
 * An action that, when fired, asks the current keyboard focus manager to move focus back to the
 * previous component in traversal order.
 */
package com.dravanix.client.swing.component.table;

import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Moves the keyboard focus to the previous component.
 */
public class PreviousFocusHandler extends AbstractAction {
    private static final long serialVersionUID = -1530386637982861285L;

    @Override
    public void actionPerformed(ActionEvent e) {
        KeyboardFocusManager.getCurrentKeyboardFocusManager().focusPreviousComponent();
    }
}
