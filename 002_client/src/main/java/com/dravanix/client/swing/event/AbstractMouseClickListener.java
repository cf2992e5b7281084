/*
 * Base mouse listener that sends clicks on a view either to a context menu or to item and
 * whitespace handlers. Presses and releases go through handleMouseClickEvent, which asks the
 * subclass through clickedOverItem whether an item was hit. A popup trigger over an item first
 * lets the subclass adjust the selection, then builds the menu from the action handler's selected
 * nodes. A trigger elsewhere builds the menu for the container's selected share alone. Other
 * clicks call handleItemClick or handleWhitespaceClick.
 */
package com.dravanix.client.swing.event;

import com.dravanix.client.swing.crossplatform.CrossplatformUtil;
import com.dravanix.client.swing.crossplatform.CurrentPlatform;
import com.dravanix.client.swing.handler.UIActionHandler;
import com.dravanix.client.swing.menu.NodePopupMenu;
import com.dravanix.client.swing.menu.PopupMenuMode;
import com.dravanix.client.swing.share.ShareContainer;
import com.dravanix.model.INode;
import com.dravanix.model.IShare;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

public abstract class AbstractMouseClickListener extends MouseAdapter {
    private final ShareContainer  shareContainer;
    private final NodePopupMenu   menu;
    private final UIActionHandler actionHandler;

    private final PopupMenuMode   menuMode;

    public AbstractMouseClickListener(final ShareContainer shareContainer,
                                      final UIActionHandler actionHandler, PopupMenuMode menuMode) {
        super();
        this.menuMode = menuMode;
        this.shareContainer = shareContainer;
        this.actionHandler = actionHandler;
        // A single NodePopupMenu is created here and reused, and buildPopupMenu is called again
        // for each popup with the current nodes.
        menu = new NodePopupMenu(shareContainer, actionHandler, menuMode);
    }

    protected abstract boolean clickedOverItem(MouseEvent e);

    protected UIActionHandler getActionHandler() {
        return actionHandler;
    }

    protected ShareContainer getShareContainer() {
        return shareContainer;
    }

    /**
     * Does nothing by default; subclasses override it to react to a plain click on an item.
     */
    public void handleItemClick() {

    }

    private void handleMouseClickEvent(MouseEvent e) {
        if (e.isPopupTrigger()) {
            if (clickedOverItem(e)) {
                // The selection is updated before the selected nodes are read, so the menu acts on
                // the node under the pointer.
                updateSelectionAfterRightClick(e);
                final List<INode> selectedNodes = actionHandler
                        .getSelectedNodes(menuMode);
                menu.buildPopupMenu(selectedNodes, menuMode).show(
                        (Component) e.getSource(), e.getX(), e.getY());
            } else {
                final IShare share = shareContainer.getSelectedShare();
                List<INode> list = new ArrayList<INode>();
                list.add(share);
                menu.buildPopupMenu(list,menuMode).show(
                        (Component) e.getSource(), e.getX(), e.getY());
            }
        } else {
            if (clickedOverItem(e)) {
                handleItemClick();
            } else {
                handleWhitespaceClick();
            }
        }
    }

    public abstract void handleWhitespaceClick();

    @Override
    public void mouseClicked(MouseEvent e) {
    }

    @Override
    public void mousePressed(MouseEvent e) {
        // Presses are skipped on Windows and releases on Mac, so those platforms handle one of the
        // two, while other platforms run handleMouseClickEvent for both press and release.
        if (CrossplatformUtil.getPlatform() != CurrentPlatform.WINDOWS) {
            handleMouseClickEvent(e);
        }
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        if (CrossplatformUtil.getPlatform() != CurrentPlatform.MAC) {
            handleMouseClickEvent(e);
        }
    }

    protected abstract void updateSelectionAfterRightClick(MouseEvent e);

}
