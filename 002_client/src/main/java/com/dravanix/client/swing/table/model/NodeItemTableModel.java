/*
 * Shows nodes as table rows: an icon from the shared IconProvider, the node name, and a content
 * length that is filled only for nodes implementing IFileNode. Name lookups scan rows in order,
 * the same way as the file model.
 */
package com.dravanix.client.swing.table.model;

import com.dravanix.client.Messages;
import com.dravanix.client.swing.ui.IconProvider;
import com.dravanix.model.IFileNode;
import com.dravanix.model.INode;
import com.dravanix.util.Assert;

/**
 * Item model for nodes.
 */
public class NodeItemTableModel extends AbstractItemTableModel<INode> {
    private static final long serialVersionUID = -5262251237293721655L;

    @Override
    public INode getItemByProperty(final Object property) {
        Assert.notNull(property, "Property must be given!");
        // Non-String properties never match, and the first row with an equal name wins.
        if (String.class.isAssignableFrom(property.getClass())) {
            String name = (String) property;
            for (int i = 0; i < getRowCount(); i++) {
                INode nodeAt = getItemAt(i);
                if (name.equals(nodeAt.getName())) {
                    return nodeAt;
                }
            }

        }

        return null;
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        INode nodeAt = getItemAt(rowIndex);

        Object result = null;
        if (nodeAt != null) {
            // Worked out for every call, although only column 2 reads it.
            boolean assignableFromFileNode = IFileNode.class.isAssignableFrom(nodeAt.getClass());
            switch (columnIndex) {
            case 0:
                result = IconProvider.getInstance().getNodeIcon(nodeAt);
                break;
            case 1:
                result = nodeAt.getName();
                break;
            case 2:
                // A node that is not a file node gets null here, so its size cell stays empty
                // rather than showing 0.
                result = assignableFromFileNode ? Long.valueOf(((IFileNode) nodeAt).getContentLength()) : null;
                break;
            // Any other column, or a missing row, yields null.
            default:
            }
        }

        return result;
    }

    @Override
    public String[] initializeColumns() {
        // The first header is blank because column 0 holds the icon.
        return new String[] {"", Messages.COL_FILENAME, Messages.COL_FILESIZE};
    }
}
