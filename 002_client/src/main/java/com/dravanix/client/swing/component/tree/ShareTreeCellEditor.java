package com.dravanix.client.swing.component.tree;

import com.dravanix.client.cache.IServiceWrapper;
import com.dravanix.client.swing.cache.ServiceWrapper;
import com.dravanix.client.swing.util.PermissionHelper;
import com.dravanix.model.INode;
import com.dravanix.model.IShare;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.DefaultCellEditor;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.tree.DefaultTreeCellEditor;
import javax.swing.tree.TreeCellEditor;
import javax.swing.tree.TreePath;

/**
 * Tree cell editor that allows renaming only of server nodes the user may rename, and edits in a
 * text field that commits on focus loss.
 */
public class ShareTreeCellEditor extends DefaultTreeCellEditor {

    private final PermissionHelper permissionHelper;
    private IServiceWrapper serviceWrapper;

    /**
     * Creates a tree cell editor that only allows renaming nodes the user has permission for.
     */
    public ShareTreeCellEditor(final JTree tree, ShareTreeCellRenderer renderer,
            final PermissionHelper permissionHelper, IServiceWrapper serviceWrapper) {
        super(tree, renderer);
        this.permissionHelper = permissionHelper;
        // The superclass constructor also stores the renderer; determineOffset casts it to
        // ShareTreeCellRenderer, so it must be that type.
        this.renderer = renderer;
        this.serviceWrapper = serviceWrapper;
    }

    private boolean canRenameNode(Object clickedNode) {
        // Only INode instances that are server DTOs qualify; null and every other type are
        // refused.
        if (clickedNode != null && INode.class.isAssignableFrom(clickedNode.getClass())
                && ServiceWrapper.isServerDTO((INode) clickedNode)) {
            // we know this type of object.
            if (IShare.class.isAssignableFrom(clickedNode.getClass())) {
                // its a share -> check if we may rename it
                return permissionHelper.canRenameShare((IShare) clickedNode);
            }
            else {
                // its a node, we have to find out to which share it belongs to and then we can
                // decide if we may rename it or not.
                IShare shareByNode = serviceWrapper.getShareByNode((INode) clickedNode);
                // A node that is not a share takes the write permission of the share containing
                // it.
                return permissionHelper.isShareWriteable(shareByNode);
            }
        }

        // unknown object type -> say no
        return false;

    }

    /**
     * Determine the offset and icon to use for editing. Sets
     * editingIcon and offset.
     */
    protected void determineOffset(JTree tree, Object value, boolean isSelected, boolean expanded,
            boolean leaf, int row) {
        // TODO: determine the correct icon and not use the non editing icon.
        editingIcon = ((ShareTreeCellRenderer) renderer).getIconForValue((INode) value);
        // The offset is where the text starts in the cell: icon width plus gap, for example 16 + 4
        // = 20 pixels; without an icon, only the gap.
        if (editingIcon != null) {
            offset = renderer.getIconTextGap() + editingIcon.getIconWidth();
        }
        else {
            offset = renderer.getIconTextGap();
        }
    }

    /**
     * Returns whether the default editor allows editing and the node under the mouse (or the
     * selected node if there is no event) may be renamed.
     */
    public boolean isCellEditable(EventObject event) {
        // Start from the default editor's decision and only narrow it: the rename check can turn
        // true into false, never the reverse.
        boolean retCode = super.isCellEditable(event);

        if (event != null) {
            if (event instanceof MouseEvent) {
                final TreePath clickedPath = tree.getPathForLocation(
                        ((MouseEvent) event).getX(), ((MouseEvent) event).getY());
                // A click outside any row keeps the default decision.
                if (clickedPath != null) {
                    // check if renaming is allowed
                    final Object clickedNode = clickedPath.getLastPathComponent();
                    retCode &= canRenameNode(clickedNode);
                }
            }

        }
        else {
            // null means we enter the editing mode... so we can set the according editor data here
            if (tree.getSelectionPath() != null) {
                // Without an event, as when editing is started from code or a key binding, the
                // selected node decides; with no selection the default decision stands.
                retCode &= canRenameNode(tree.getSelectionPath().getLastPathComponent());
            }
        }

        return retCode;
    }


    /**
     * Overrides <code>DefaultTreeCellEditor's</code> method
     * and creates a <code>DefaultTextField</code> that stops editing
     * when the focus is lost.
     */
    protected TreeCellEditor createTreeCellEditor() {
        Border border = UIManager.getBorder("Tree.editorBorder");
        DefaultTextField textField = new DefaultTextField(border);
        // Losing focus commits the edit rather than cancelling it, so a rename is kept when the
        // user clicks elsewhere.
        FocusListener fl = new FocusListener() {

            @Override
            public void focusLost(FocusEvent e) {
                // if the tree is active and all set -> stop editing
                if (tree.isEditing()) {
                    tree.getCellEditor().stopCellEditing();
                }
            }

            @Override
            public void focusGained(FocusEvent e) {
            }
        };

        DefaultCellEditor editor = new DefaultCellEditor(textField);

        // One click to edit.
        editor.setClickCountToStart(1);
        textField.addFocusListener(fl);
        return editor;
    }

}
