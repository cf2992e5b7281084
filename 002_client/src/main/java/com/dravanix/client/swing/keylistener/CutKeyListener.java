/*
 * Cut shortcut. On the platform shortcut modifier plus X with no other modifiers, it checks that
 * the share of the selected node is writeable. If so, it places the selected items on the
 * clipboard in cut mode.
 */
package com.dravanix.client.swing.keylistener;

import com.dravanix.client.swing.handler.UIActionHandler;
import com.dravanix.client.swing.menu.PopupMenuMode;
import com.dravanix.client.swing.util.PermissionHelper;
import com.dravanix.model.IShare;

import java.awt.event.KeyEvent;

public class CutKeyListener extends BaseShareKeyListener {

    private final PopupMenuMode popupMenuMode;

    public CutKeyListener(UIActionHandler actionHandler, PermissionHelper permissionHelper, PopupMenuMode popupMenuMode) {
        super(actionHandler, permissionHelper);
        this.popupMenuMode = popupMenuMode;
    }

    @Override
    public void keyPressed(KeyEvent e) {
        if (e.getKeyCode() == KeyEvent.VK_X && e.getModifiersEx() == getMask()) {
            IShare shareBySelectedNode = getActionHandler().getShareBySelectedNode();

            if (getPermissionHelper().isShareWriteable(shareBySelectedNode)) {
                // The true flag is the only difference from CopyKeyListener, which passes false.
                getActionHandler().putSelectedItemsToClipboard(popupMenuMode, true);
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
