/*
 * An action that, when fired, asks the current keyboard focus manager to move focus to the next
 * component in focus traversal order.
 */
package com.dravanix.client.swing.component.table;

import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Moves the keyboard focus to the next component.
 */
public class NextFocusHandler extends AbstractAction {
    private static final long serialVersionUID = 4121695472868852861L;

    @Override
    public void actionPerformed(ActionEvent event) {
        KeyboardFocusManager.getCurrentKeyboardFocusManager().focusNextComponent();
    }
}
