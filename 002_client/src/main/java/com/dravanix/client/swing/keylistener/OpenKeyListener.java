/*
 * Open shortcut, which behaves differently for the tree and the table. In tree mode, it shows the
 * selected tree node in the table. In table mode, it acts only when exactly one node is selected:
 * a file is downloaded and run, and a folder is opened within the share.
 */
package com.dravanix.client.swing.keylistener;

import com.dravanix.client.swing.crossplatform.CrossplatformUtil;
import com.dravanix.client.swing.crossplatform.CurrentPlatform;
import com.dravanix.client.swing.handler.UIActionHandler;
import com.dravanix.client.swing.menu.PopupMenuMode;
import com.dravanix.client.swing.util.PermissionHelper;
import com.dravanix.model.IFileNode;
import com.dravanix.model.IFolder;
import com.dravanix.model.INode;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.List;

public class OpenKeyListener extends BaseShareKeyListener {

    private final PopupMenuMode popupMenuMode;

    public OpenKeyListener(UIActionHandler actionHandler, PermissionHelper permissionHelper, PopupMenuMode popupMenuMode) {
        super(actionHandler, permissionHelper);
        this.popupMenuMode = popupMenuMode;
    }

    /**
     * Mac requires Meta+O exactly, and other platforms require a bare Enter. On Mac a bare Enter
     * is taken by RenameKeyListener instead.
     */
    private boolean isOpenKeyCombination(KeyEvent e) {
        if (CrossplatformUtil.getPlatform() == CurrentPlatform.MAC) {
            return e.getKeyCode() == KeyEvent.VK_O && e.getModifiersEx() == InputEvent.META_DOWN_MASK;
        } else {
            return e.getKeyCode() == KeyEvent.VK_ENTER && e.getModifiersEx() == 0;
        }
    }

    @Override
    public void keyPressed(KeyEvent e) {
        if (isOpenKeyCombination(e)) {
            if (popupMenuMode == PopupMenuMode.TREE_MENU) {
                getActionHandler().displaySelectedTreeNodeIntoTable();
            } else if (popupMenuMode == PopupMenuMode.TABLE_MENU) {
                List selectedNodes = getActionHandler().getSelectedNodes(popupMenuMode);
                // Zero or multiple selected nodes do nothing. So does a single node that is
                // neither IFileNode nor IFolder.
                if (selectedNodes.size() == 1) {
                    INode selectedNode = (INode) selectedNodes.get(0);
                    if (selectedNode instanceof IFileNode) {
                        getActionHandler().downloadAndRunSelectedFiles(popupMenuMode);
                    } else if (selectedNode instanceof IFolder) {
                        getActionHandler().openSelectedFolderInShare(popupMenuMode);
                    }
                }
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
