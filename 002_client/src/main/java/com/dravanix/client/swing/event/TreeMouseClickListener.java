/*
 * Tree form of the shared click listener. A hit also counts slightly left of a row. An item click
 * shows the selected node in the table, with extra filter handling in the "filterNodesList" mode.
 * A whitespace click clears the selection and loads the root's children into the table model.
 * Right clicks adjust the selection before the popup reads it.
 */
package com.dravanix.client.swing.event;

import com.dravanix.client.event.impl.ClientEventActivateShareFilter;
import com.dravanix.client.swing.dialog.ShareFolderModel;
import com.dravanix.client.swing.handler.UIActionHandler;
import com.dravanix.client.swing.menu.PopupMenuMode;
import com.dravanix.client.swing.share.ShareContainer;
import com.dravanix.client.swing.share.model.BaseNodeWrapper;
import com.dravanix.model.INode;

import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JTree;
import javax.swing.tree.TreePath;

import org.apache.commons.lang3.ArrayUtils;

public class TreeMouseClickListener extends AbstractMouseClickListener {

    /**
     * Horizontal tolerance in pixels, added to the click's x coordinate when the first hit test
     * fails.
     */
    private final static int M_X_OFFSET = 15;
    private final JTree      tree;

    public TreeMouseClickListener(ShareContainer shareContainer,
                                  UIActionHandler actionHandler, JTree tree) {
        super(shareContainer, actionHandler, PopupMenuMode.TREE_MENU);
        this.tree = tree;
    }

    @Override
    protected boolean clickedOverItem(MouseEvent e) {
        // check whether the click is over a tree item
        // or left of one by at most M_X_OFFSET
        TreePath closestPath = tree.getPathForLocation(e.getX(), e.getY());
        if (closestPath == null) {
            // Retries further right, so a click at x=20 is also tested at x=35 and counts if a row
            // lies there.
            closestPath = tree.getPathForLocation(e.getX() + M_X_OFFSET, e.getY());
        }
        return closestPath != null;
    }

    @Override
    public void handleItemClick() {
        // Only in the "filterNodesList" filter mode is a filter event published and the search
        // reset; the table display below runs in every mode.
        if ("filterNodesList"
                .equals(getShareContainer().getFilterType())) {
            final TreePath[] selectionPaths = getShareContainer().getTree().getSelectionPaths();
            if (ArrayUtils.isNotEmpty(selectionPaths)) {
                // Only the first selected path is used, even when several are selected.
                final INode node = (INode) selectionPaths[0].getLastPathComponent();
                if (BaseNodeWrapper.class.isAssignableFrom(node.getClass())) {
                    getShareContainer().getClient().getPublisher().publish(new ClientEventActivateShareFilter("filterShares", node));
                }
            }
            getActionHandler().resetSearchRowFilter();
            getShareContainer().resetSearchField();
        }
        getActionHandler().displaySelectedTreeNodeIntoTable();
    }

    @Override
    public void handleWhitespaceClick() {
        tree.clearSelection();
        ShareFolderModel tableModel = (ShareFolderModel) getShareContainer().getTable()
                .getModel();
        INode root = (INode) getShareContainer()
                .getTree().getModel().getRoot();
        // The root is cast to INode and its children fill the table, since nothing is selected any
        // longer.
        tableModel.loadChildrenForNode(root);
    }

    @Override
    protected void updateSelectionAfterRightClick(MouseEvent e) {
        final TreePath pathForLocation = tree.getPathForLocation(e.getX(), e.getY());
        if(pathForLocation==null)
            return;
        final TreePath[] selectionPaths = tree.getSelectionPaths();
        final List<TreePath> tpl = new ArrayList<>();
        if(selectionPaths!=null && selectionPaths.length>0) {
            tpl.addAll(Arrays.asList(selectionPaths));
        }

        // Ctrl without Alt or AltGr adds the clicked path to the selection. Otherwise an
        // unselected path replaces the whole selection, and an already selected path keeps the
        // selection so the menu covers all selected nodes.
        if(e.isControlDown() && !e.isAltDown() && !e.isAltGraphDown()) {
            if(!tpl.contains(pathForLocation))
                tpl.add(pathForLocation);
        }
        else {
            if(!tpl.contains(pathForLocation)) {
                tpl.clear();
                tpl.add(pathForLocation);
            }
        }
        final TreePath[] tp = tpl.toArray(new TreePath[0]);
        tree.setSelectionPaths(tp);
    }
}
