/*
 * Renders a sync queue entry as status text, with colors chosen per row. SyncStatusUtil extracts
 * the status, and SyncDialogStatus turns it into text depending on whether the entry is a file or
 * a folder. Unselected rows turn red for conflicts, or black with a hint tooltip when skipped. One
 * label is reused for every cell, so each call clears the tooltip and restores the remembered
 * default color.
 */
package com.dravanix.client.sync.dialogs.confirm.renderer;

import com.dravanix.client.Messages;
import com.dravanix.client.sync.dialogs.confirm.status.SyncDialogStatus;
import com.dravanix.client.sync.resolution.queue.SyncQueueEntry;
import com.dravanix.client.sync.resolution.queue.status.SyncQueueEntryStatus;
import com.dravanix.client.sync.status.SyncStatusUtil;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Renderer for the status column. Displays a text depending on the value. For
 * determining the text to display, it uses the mapping from
 * {@link SyncDialogStatus}. Conflicting entries are shown in red.
 */
public class SyncStatusColumnRenderer extends DefaultTableCellRenderer {
    private static final long serialVersionUID = 5888667229666647845L;
    private SyncDialogStatus statuses = new SyncDialogStatus();
    /**
     * Captured the first time an unselected conflict or skip row is painted, so later plain rows
     * can be set back to it.
     */
    private Color defaultTextColor = null;

    /**
     * {@inheritDoc}
     */
    @Override
    public Component getTableCellRendererComponent(JTable table, Object value,
            boolean isSelected, boolean hasFocus, int row, int column) {
        Component component = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        // Expects the SyncQueueEntry that the model hands out for its action column.
        SyncQueueEntry entry = (SyncQueueEntry) value;

        JLabel label = (JLabel) component;
        String text = "";
        // Cleared on every call so that a skip hint from an earlier row does not stay on this one.
        label.setToolTipText(null);

        SyncQueueEntryStatus status = SyncStatusUtil.extractStatus(entry);
        boolean inConflict = SyncStatusUtil.isInConflict(status);
        boolean skipping = SyncStatusUtil.isSkipping(status);
        // A null status leaves the text empty.
        if (status != null) {
            boolean file = entry.isLeaf();
            text = statuses.resolveStatus(status, file);
        }

        // Selected rows keep the selection colors that the superclass has just set.
        if (!isSelected) {
            if (inConflict || skipping) {
                if (defaultTextColor == null) {
                    defaultTextColor = label.getForeground();
                }

                if (inConflict) {
                    label.setForeground(Color.RED);
                } else {
                    label.setForeground(Color.BLACK);
                    label.setToolTipText(Messages.LBL_SYNC_STATUS_SKIP_HINT);
                }
            } else {

                // DefaultTableCellRenderer's setForeground stores the color as its unselected
                // foreground. Without this reset, the red or black of an earlier row would carry
                // over to every later plain row.
                if (!label.getForeground().equals(defaultTextColor)) {
                    label.setForeground(defaultTextColor);
                }
            }
        }

        label.setText(text);

        return label;
    }

}
