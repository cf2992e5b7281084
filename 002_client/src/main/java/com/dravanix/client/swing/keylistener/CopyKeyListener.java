/*
 * Copy shortcut. On the platform shortcut modifier plus C with no other modifiers, it checks that
 * the share of the selected node is writeable. If so, it places the selected items on the
 * clipboard in non-cut mode.
 */
package com.dravanix.client.swing.keylistener;

import com.dravanix.client.swing.handler.UIActionHandler;
import com.dravanix.client.swing.menu.PopupMenuMode;
import com.dravanix.client.swing.util.PermissionHelper;
import com.dravanix.model.IShare;

import java.awt.event.KeyEvent;

public class CopyKeyListener extends BaseShareKeyListener {

    private final PopupMenuMode popupMenuMode;

    public CopyKeyListener(UIActionHandler actionHandler, PermissionHelper permissionHelper, PopupMenuMode popupMenuMode) {
        super(actionHandler, permissionHelper);
        this.popupMenuMode = popupMenuMode;
    }

    @Override
    public void keyPressed(KeyEvent e) {
        // The comparison is exact, so held modifiers such as Shift or Alt suppress the copy.
        if (e.getKeyCode() == KeyEvent.VK_C && e.getModifiersEx() == getMask()) {
            IShare shareBySelectedNode = getActionHandler().getShareBySelectedNode();

            if (getPermissionHelper().isShareWriteable(shareBySelectedNode)) {
                // The false flag is the only difference from CutKeyListener, which passes true.
                getActionHandler().putSelectedItemsToClipboard(popupMenuMode, false);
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
