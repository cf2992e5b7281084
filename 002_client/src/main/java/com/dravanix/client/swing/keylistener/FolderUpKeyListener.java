/*
 * Navigates up one folder level from the folder currently shown in the share table. It asks the
 * service for the parent of the table model's node and, at a root, falls back to the owner's root
 * share. When that root share is an OwnerListWrapper, it narrows the target to the child wrapper
 * whose member UUID matches the owner of the current share. The result is handed to the action
 * handler for selection.
 */
package com.dravanix.client.swing.keylistener;

import com.dravanix.client.cache.IServiceWrapper;
import com.dravanix.client.swing.crossplatform.CrossplatformUtil;
import com.dravanix.client.swing.crossplatform.CurrentPlatform;
import com.dravanix.client.swing.dialog.ShareFolderModel;
import com.dravanix.client.swing.dialog.TableShareFolderComponent;
import com.dravanix.client.swing.handler.UIActionHandler;
import com.dravanix.client.swing.share.model.OwnerListWrapper;
import com.dravanix.client.swing.util.PermissionHelper;
import com.dravanix.model.IFolder;
import com.dravanix.model.INode;
import com.dravanix.model.IShare;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

public class FolderUpKeyListener extends BaseShareKeyListener {

    private TableShareFolderComponent table;
    private IServiceWrapper service;

    public FolderUpKeyListener(TableShareFolderComponent table, IServiceWrapper service, UIActionHandler actionHandler, PermissionHelper permissionHelper) {
        super(actionHandler, permissionHelper);
        this.table = table;
        this.service = service;
    }

    /**
     * Mac requires Meta+Up exactly. Other platforms accept Escape with any modifiers.
     */
    private boolean isPressed(KeyEvent e) {
        return (CrossplatformUtil.getPlatform() == CurrentPlatform.MAC && (e.getKeyCode() == KeyEvent.VK_UP && e.getModifiersEx() == InputEvent.META_DOWN_MASK)
                || (CrossplatformUtil.getPlatform() != CurrentPlatform.MAC && e.getKeyCode() == KeyEvent.VK_ESCAPE));
    }

    @Override
    public void keyPressed(KeyEvent e) {
        if (isPressed(e)) {
            // Assumes the table's model is a ShareFolderModel; any other model type throws
            // ClassCastException.
            INode parentNode = ((ShareFolderModel) table.getShareFolderTableModel()).getParentNode();
            IFolder parent = service.getParent(parentNode);

            //If the current node is root, we need to navigate to share from the ownerlistwrapper
            if (parent == null) {
                parent = table.getOwner().getRootShare();
                if (OwnerListWrapper.class.isAssignableFrom(parent.getClass())) {
                    OwnerListWrapper root = (OwnerListWrapper) parent;
                    final String ownerUuid = service.getShareByNode(parentNode).getOwner().getShareMember().getUuid();

                    IShare share = null;
                    // Only entries that are themselves OwnerListWrapper instances are compared
                    // against the owner UUID. The first match wins.
                    for (IShare tmp : root.getShareList()) {
                        if (OwnerListWrapper.class.isAssignableFrom(tmp.getClass()) && ((OwnerListWrapper) tmp).getMemberUuid().equals(ownerUuid)) {
                            share = tmp;
                            break;
                        }
                    }

                    // With no matching owner entry, the whole root wrapper stays as the target.
                    if (share != null) {
                        parent = share;
                    }
                }
            }
            getActionHandler().selectNode(parent);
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
