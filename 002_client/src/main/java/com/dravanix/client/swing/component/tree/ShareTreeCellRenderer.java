package com.dravanix.client.swing.component.tree;

import com.dravanix.client.swing.share.ShareContainer;
import com.dravanix.client.swing.ui.IconProvider;
import com.dravanix.client.sync.ui.SynchronizationStatusProvider;
import com.dravanix.model.INode;
import com.dravanix.model.IShare;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * Render the share node tree according to the entity it represents and current synchronization
 * status.
 */
public class ShareTreeCellRenderer extends DefaultTreeCellRenderer {
    private static final long serialVersionUID = 5962104095923538172L;

    private ShareContainer owner;

    private SynchronizationStatusProvider syncStatusProvider;

    public ShareTreeCellRenderer(ShareContainer owner) {
        this.owner = owner;
        // The status provider is fetched once at construction, so owner and its own owner must
        // already be set.
        this.syncStatusProvider = owner.getOwner().getSynchronizationStatusProvider();
    }

    /**
     * Extract the needed icon for the given node.
     *
     * @param nodeValue the node to get the icon for
     * @return the node icon, marked with the synchronization status if the node belongs to a share
     */
    public Icon getIconForValue(INode nodeValue) {
        Icon result;
        IconProvider iconProvider = IconProvider.getInstance();
        Icon icon = iconProvider.getNodeIcon(nodeValue);
        IShare share = owner.getService().getShareByNode(nodeValue);
        if (share == null) {
            share = owner.getService().getShareByNode(nodeValue);
        }
        // A node that belongs to no share keeps the plain node icon without a status mark.
        if (share != null) {
            // we have a share - check sync status
            result = syncStatusProvider.addSynchronizationStatusIcon(share, nodeValue, icon);
        }
        else {
            result = icon;
        }
        return result;
    }

    @Override
    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel,
            boolean expanded, boolean leaf, int row, boolean hasFocus) {
        // The superclass sets text, colours and its default icon first; the node icon then
        // replaces that icon.
        super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);

        // Values that are not INode keep the default tree icon.
        if (value != null && INode.class.isAssignableFrom(value.getClass())) {
            setIcon(getIconForValue((INode) value));
        }
        return this;
    }


}
