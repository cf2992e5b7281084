/*
 * Decides whether a drag over a Swing tree may be dropped, and supplies the folder that receives
 * an import. canImport accepts only a JTree with accepted flavours. The pointer must be over a
 * tree row whose node is a server-side INode. A share node is then checked against the rename
 * permission, and any other node against write access of the share that holds it.
 * getParentForImport hands the folder lookup to ShareControlUtil.
 */
package com.dravanix.client.swing.dnd;

import com.dravanix.client.cache.IServiceWrapper;
import com.dravanix.client.swing.cache.ServiceWrapper;
import com.dravanix.client.swing.handler.UIActionHandler;
import com.dravanix.client.swing.share.ShareContainer;
import com.dravanix.client.swing.util.PermissionHelper;
import com.dravanix.client.swing.util.ShareControlUtil;
import com.dravanix.model.IFolder;
import com.dravanix.model.INode;
import com.dravanix.model.IShare;

import java.awt.Point;
import java.awt.datatransfer.DataFlavor;

import javax.swing.JComponent;
import javax.swing.JTree;
import javax.swing.tree.TreePath;

public class TreeDragAndDropHandler extends AbstractDragAndDropHandler {

    private static final long     serialVersionUID = -3214156221490838817L;
    private final PermissionHelper  permissionHelper;
    private final IServiceWrapper   serviceWrapper;

    public TreeDragAndDropHandler(final ShareContainer container, final UIActionHandler actionHandler,
                                  final PermissionHelper permissionHelper, final IServiceWrapper serviceWrapper) {
        super(container, actionHandler);
        this.permissionHelper = permissionHelper;
        this.serviceWrapper = serviceWrapper;

    }

    @Override
    public boolean canImport(JComponent component, DataFlavor[] transferFlavors) {

        if (!(component instanceof JTree) || !flavoursAccepted(transferFlavors)) {
            return false;
        }
        final JTree tree = (JTree) component;
        // getMousePosition is null when the pointer is outside the tree, so a drag that has left
        // the component is refused.
        Point point = tree.getMousePosition();
        if(point==null)
            return false;
        final TreePath path = tree.getPathForLocation(point.x, point.y);
        if (path != null) {
            final Object dropTarget = path.getLastPathComponent();
            final Class<?> dropTargetClass = dropTarget.getClass();
            // Rows whose object is not an INode, and nodes that are not server DTOs, fall through
            // to the final false.
            if (INode.class.isAssignableFrom(dropTargetClass)) {
                if (ServiceWrapper.isServerDTO((INode) dropTarget)) {
                    // A share itself is tested with canRenameShare rather than write access, while
                    // any other node is first resolved to its owning share.
                    if (IShare.class.isAssignableFrom(dropTargetClass)) {
                        return permissionHelper.canRenameShare((IShare) dropTarget);
                    }
                    IShare share = serviceWrapper.getShareByNode((INode) dropTarget);
                    return permissionHelper.isShareWriteable(share);
                }
            }
        }
        return false;
    }

    @Override
    public IFolder getParentForImport(JComponent component) {
        return ShareControlUtil.getParentForImportInTree(component);
    }

    }
