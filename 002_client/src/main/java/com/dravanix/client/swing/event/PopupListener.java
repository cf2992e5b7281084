/*
 * Shows one fixed popup menu at the pointer when a mouse event is the platform's popup trigger.
 * Clicks, presses and releases all go to handlePopupEvent, so the trigger is caught whichever of
 * them carries it. A null menu is ignored.
 */
package com.dravanix.client.swing.event;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JPopupMenu;

import lombok.AllArgsConstructor;
import lombok.extern.log4j.Log4j2;

@Log4j2
@AllArgsConstructor
public class PopupListener extends MouseAdapter {

    private final JPopupMenu popupMenu;

    private void handlePopupEvent(MouseEvent e) {
        if (e.isPopupTrigger() && popupMenu != null) {
            log.debug("Handling popup mouse event {}", e);
            popupMenu.show((Component) e.getSource(), e.getX(), e.getY());
        }
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        handlePopupEvent(e);
    }

    @Override
    public void mousePressed(MouseEvent e) {
        handlePopupEvent(e);
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        handlePopupEvent(e);
    }
}
