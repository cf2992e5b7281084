/*
 * Delete shortcut, scoped by popupMenuMode to either tree or table selection. It collects the
 * nodes selected in that mode and asks PermissionHelper whether all of them may be deleted. Only
 * then does it remove the selection.
 */
package com.dravanix.client.swing.keylistener;

import com.dravanix.client.swing.crossplatform.CrossplatformUtil;
import com.dravanix.client.swing.crossplatform.CurrentPlatform;
import com.dravanix.client.swing.handler.UIActionHandler;
import com.dravanix.client.swing.menu.PopupMenuMode;
import com.dravanix.client.swing.util.PermissionHelper;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.List;

public class DeleteKeyListener extends BaseShareKeyListener{

    private final PopupMenuMode popupMenuMode;

    public DeleteKeyListener(UIActionHandler actionHandler, PermissionHelper permissionHelper, PopupMenuMode popupMenuMode) {
        super(actionHandler, permissionHelper);
        this.popupMenuMode = popupMenuMode;
    }

    /**
     * On Mac, only Meta+Backspace with no other modifiers matches. On other platforms, the Delete
     * key matches whatever modifiers are held.
     */
    protected boolean deleteKeyCombination(KeyEvent e) {
        if (CrossplatformUtil.getPlatform() == CurrentPlatform.MAC) {
            return e.getKeyCode() == KeyEvent.VK_BACK_SPACE && e.getModifiersEx() == InputEvent.META_DOWN_MASK;
        } else {
            return e.getKeyCode() == KeyEvent.VK_DELETE;
        }
    }

    @Override
    public void keyPressed(KeyEvent e) {
        if (deleteKeyCombination(e)) {
            List selectedNodes = getActionHandler().getSelectedNodes(popupMenuMode);

            // All-or-nothing: if any single selected node fails the permission check, nothing is
            // removed.
            if (getPermissionHelper().canDeleteAllNodes(selectedNodes)) {
                getActionHandler().removeSelectedElements(popupMenuMode);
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
