/*
 * Adapts a resolution queue to a three-column Swing table model. Every cell read goes back to the
 * queue's getAll() list, so the rows show whatever the queue holds when they are painted. The row
 * count stays 0 until setResolutionQueue supplies a queue. The model fires no event when the queue
 * is swapped.
 */
package com.dravanix.client.sync.dialogs.confirm;

import com.dravanix.client.sync.resolution.queue.ISyncResolutionQueue;
import com.dravanix.client.sync.resolution.queue.SyncQueueEntry;

import java.util.HashMap;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.table.AbstractTableModel;

/**
 * Model for displaying the confirmation table. Always has 3 columns: the first
 * column being the status icon, the second being the file path and the third
 * being the action.
 * 
 * @see {@link AbstractTableModel}
 */
public class SyncConfirmTableModel extends AbstractTableModel {
    private static final long serialVersionUID = 3948724431172368740L;
    private String[] columnNames = { "", "File path", "Action" };
    /**
     * JTable picks default renderers by these classes, so column 2 passes the whole entry to
     * whatever renderer is registered for SyncQueueEntry.
     */
    private Class<?>[] columnClasses = { Icon.class, String.class, SyncQueueEntry.class };
    /**
     * Null until setResolutionQueue is called; getRowCount treats null as an empty table.
     */
    private ISyncResolutionQueue resolutionQueue = null;

    /**
     * Uses the local absolute path when the file exists on disk. Otherwise it falls back to the
     * entry's share path, so entries missing locally still show a path.
     */
    private String findFilePath(SyncQueueEntry entry) {
        if (entry.getFile().isExists()) {
            return entry.getFile().getAbsolutePath();
        } else {
            return entry.getDisplaySharePath();
        }
    }

    /**
     * {@inheritDoc}
     */
    public Class<?> getColumnClass(int column) {
        return columnClasses[column];
    }

    /**
     * {@inheritDoc}
     */
    public int getColumnCount() {
        return this.columnNames.length;
    }

    /**
     * {@inheritDoc}
     */
    public String getColumnName(int column) {
        return columnNames[column];
    }

    /**
     * The row index maps straight to a position in the queue's getAll() list, which is fetched
     * anew on every call.
     */
    public SyncQueueEntry getEntry(int row) {
        return resolutionQueue.getAll().get(row);
    }

    /**
     * {@inheritDoc}
     */
    public int getRowCount() {
        if (resolutionQueue != null) {
            return resolutionQueue.getAll().size();
        }
        return 0;
    }

    /**
     * {@inheritDoc}
     */
    public Object getValueAt(int row, int col) {
        SyncQueueEntry entry = getEntry(row);

        // Column 0 receives the display path and the entry together, in one map under the keys
        // path and entry. The map is built for every column, but only column 0 returns it.
        Map<String, Object> rowData = new HashMap<String, Object>(2);
        rowData.put("path", findFilePath(entry));
        rowData.put("entry", entry);

        switch (col) {
            case 0:
                return rowData;
            case 1:
                return findFilePath(entry);
            case 2:
                return entry;
            default:
                // Any column beyond the three defined ones is rejected, and the message carries
                // both the row and the column.
                throw new IllegalArgumentException(String.format("No value found for the status table at %d:%d.", row, col));
        }
    }

    /**
     * Replaces the backing queue and fires no table event.
     */
    public void setResolutionQueue(ISyncResolutionQueue result) {
        this.resolutionQueue = result;
    }
}
