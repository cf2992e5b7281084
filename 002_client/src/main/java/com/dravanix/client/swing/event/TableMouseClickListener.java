/*
 * Table form of the shared click listener. Any point over a row counts as an item, a whitespace
 * click clears the table selection, and right-click selection is passed to SwingUtil. Each press
 * first moves keyboard focus to the table, then the base class handles it.
 */
package com.dravanix.client.swing.event;

import com.dravanix.client.swing.handler.UIActionHandler;
import com.dravanix.client.swing.menu.PopupMenuMode;
import com.dravanix.client.swing.share.ShareContainer;
import com.dravanix.client.swing.util.SwingUtil;

import java.awt.event.MouseEvent;

import javax.swing.JTable;

public class TableMouseClickListener extends AbstractMouseClickListener {

    private final JTable table;

    public TableMouseClickListener(ShareContainer shareContainer,
                                   UIActionHandler actionHandler, JTable table) {
        super(shareContainer, actionHandler, PopupMenuMode.TABLE_MENU);
        this.table = table;

    }

    @Override
    protected boolean clickedOverItem(MouseEvent e) {
        int row = table.rowAtPoint(e.getPoint());
        // rowAtPoint returns -1 below the last row or outside the table, which counts as
        // whitespace.
        return row >= 0;
    }

    @Override
    public void handleWhitespaceClick() {
        table.clearSelection();
    }

    @Override
    public void mousePressed(MouseEvent e) {
        table.requestFocusInWindow();
        super.mousePressed(e);
    }

    @Override
    protected void updateSelectionAfterRightClick(MouseEvent e) {
        SwingUtil.updateSelectionAfterRightClick(table, e);
    }
}
