/*
 * Draws a sync status icon in a table cell from a map holding the queue entry under "entry" and
 * the node path under "path". The status extracted from the entry, the entry's leaf flag and the
 * path together pick the icon. The remote-incomplete skip status also sets a hint tooltip.
 */
package com.dravanix.client.swing.table.panel;

import com.dravanix.client.Messages;
import com.dravanix.client.sync.dialogs.confirm.status.SyncDialogIcons;
import com.dravanix.client.sync.resolution.queue.SyncQueueEntry;
import com.dravanix.client.sync.resolution.queue.status.SyncQueueEntryStatus;
import com.dravanix.client.sync.resolution.queue.status.SyncQueueEntryStatusRequiredAction;
import com.dravanix.client.sync.status.SyncStatusUtil;

import java.awt.Component;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

import lombok.extern.log4j.Log4j2;

@Log4j2
public class SyncStatusIconColumnRenderer extends DefaultTableCellRenderer {

	private static final long serialVersionUID = 839685440601819832L;

	private SyncDialogIcons icons = SyncDialogIcons.getInstance();
	
	@SuppressWarnings("unchecked")
	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {

		DefaultTableCellRenderer c = (DefaultTableCellRenderer) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		if (value instanceof Map<?, ?> map) {
			SyncQueueEntry entry = (SyncQueueEntry) map.get("entry");
			String nodePath = (String) map.get("path");
			SyncQueueEntryStatus status = SyncStatusUtil.extractStatus(entry);
			Icon icon = null;
			// The tooltip is cleared for every map cell because the superclass returns one shared
			// component for all cells, so a hint from an earlier cell would otherwise remain.
			c.setToolTipText(null);
			if (status != null) {
				boolean leaf = entry.isLeaf();
				icon = icons.getIcon(status, leaf, nodePath);
				if (SyncQueueEntryStatusRequiredAction.SKIP_REMOTE_INCOMPLETE.equals(status)) {
					c.setToolTipText(Messages.LBL_SYNC_STATUS_REMOTE_FILE_INCOMPLETE_HINT);
				}
			}
			// With no status the icon is set to null, clearing any icon left from an earlier cell.
			c.setIcon(icon);
			c.setText("");
			c.setHorizontalAlignment(SwingConstants.CENTER);
		}
		else {
			// Non-map values are only logged and keep the superclass's default text rendering.
			log.error("unexpected type of value: {}", value);
		}
		
		return c;
	}
}
