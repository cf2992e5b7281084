/*
 * Rename shortcut: F2, or Enter on Mac, with no modifiers. It begins in-table editing of the
 * selected node when PermissionHelper allows deleting every selected node.
 */
package com.dravanix.client.swing.keylistener;

import com.dravanix.client.swing.crossplatform.CrossplatformUtil;
import com.dravanix.client.swing.crossplatform.CurrentPlatform;
import com.dravanix.client.swing.handler.UIActionHandler;
import com.dravanix.client.swing.menu.PopupMenuMode;
import com.dravanix.client.swing.util.PermissionHelper;

import java.awt.event.KeyEvent;
import java.util.List;

import javax.swing.SwingUtilities;

public class RenameKeyListener extends BaseShareKeyListener {

    private final PopupMenuMode popupMenuMode;

    public RenameKeyListener(UIActionHandler actionHandler, PermissionHelper permissionHelper, PopupMenuMode popupMenuMode) {
        super(actionHandler, permissionHelper);
        this.popupMenuMode = popupMenuMode;
    }

    public static int getRenameKey() {
        if (CrossplatformUtil.getPlatform() == CurrentPlatform.MAC) {
            return KeyEvent.VK_ENTER;
        } else {
            return KeyEvent.VK_F2;
        }
    }

    /**
     * invokeLater defers the start of editing until the current key event has finished
     * dispatching. The method is protected so subclasses can replace the action.
     */
    protected void invokeNodeEditingAction() {
        SwingUtilities.invokeLater(() -> getActionHandler().startTableSelectedNodeEditing());
    }

    @Override
    public void keyPressed(KeyEvent e) {
        if (e.getKeyCode() == getRenameKey() && e.getModifiersEx() == 0) {
            List selectedNodes = getActionHandler().getSelectedNodes(popupMenuMode);

            // Rename is gated by the same all-nodes delete permission that DeleteKeyListener uses.
            if (getPermissionHelper().canDeleteAllNodes(selectedNodes)) {
                getActionHandler().getSelectedNodes(popupMenuMode);

                invokeNodeEditingAction();
            }
        }
    }

    @Override
    public void keyTyped(KeyEvent e) {
        /* do not use */
    }

    @Override
    public void keyReleased(KeyEvent e) {
        /* do not use */
    }
}
