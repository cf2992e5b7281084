/*
 * Swing table for the sync confirmation rows; all of its data comes from a SyncConfirmTableModel.
 */
package com.dravanix.client.sync.dialogs.confirm;

import javax.swing.JTable;

public class SyncConfirmTable extends JTable {
    private static final long serialVersionUID = 4864385185715679582L;

    public SyncConfirmTable(SyncConfirmTableModel model) {
        super(model);
    }

}
