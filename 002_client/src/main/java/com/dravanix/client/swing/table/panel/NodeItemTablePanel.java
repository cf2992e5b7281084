/*
 * Shows a read-only list of remote nodes in the item table. Adding, the context menu, the chooser
 * and the key listener are turned off, and setEnabled forces the add and remove buttons off.
 * doAddItems keeps one row per name, treating a same-named node with the same parent as a
 * duplicate and otherwise asking through the shared overwrite decision. The info label counts
 * every row but sums sizes of file nodes only.
 */
package com.dravanix.client.swing.table.panel;

import com.dravanix.client.ClientContextImpl;
import com.dravanix.client.Messages;
import com.dravanix.client.swing.dialog.OverwriteUploadDialog;
import com.dravanix.client.swing.icon.FontAwesomeUtil;
import com.dravanix.client.swing.table.model.NodeItemTableModel;
import com.dravanix.model.IFileNode;
import com.dravanix.model.INode;
import com.dravanix.util.FileUtil;

import java.awt.Component;

public class NodeItemTablePanel extends AbstractItemTablePanel<INode> {

	private static final long serialVersionUID = 1061176406373706624L;

	/**
	 * The remembered overwrite answer persists for the panel's lifetime, since nothing here clears
	 * it.
	 */
	private boolean rememberDecision;	
	private boolean replaceFile;
	
	public NodeItemTablePanel(ClientContextImpl context, Component parentComponent) {
		super(context, parentComponent, new NodeItemTableModel());
	}
	
	@Override
	protected void onAfterContentCreated() {
		super.onAfterContentCreated();
		// adding items is not offered in this panel
		getInternalButtonAddItem().setVisible(false);
	}
	
	@Override
	public void setEnabled(boolean b) {
		super.setEnabled(b);
		// add and remove buttons are always disabled
		getInternalButtonAddItem().setEnabled(false);
		getInternalButtonRemoveItem().setEnabled(false);
	}
	
	@Override
	protected void doAddItems(INode[] items) {
		// add each file only once
		for (INode node : items) {
			INode item = getTableModel().getItemByProperty(node.getName());
			if (item != null) {
				// a node with the same name from a different parent folder needs a decision
				if (item.getParentUuid().equals(node.getParentUuid()) == false) {
					// ask user to overwrite file?
					if (rememberDecision == false) {
						OverwriteUploadDialog dialog = new OverwriteUploadDialog(item.getName(), false);
						dialog.setModal(true);
						dialog.setVisible(true);
						replaceFile = dialog.isYesClicked();
						rememberDecision = dialog.isRememberAction();
					}
					if (replaceFile) {
						getTableModel().removeItem(item);
						addItemAndFireEvent(node);
					}
				}
			}
			else {
				addItemAndFireEvent(node);
			}
		}
	}
	
	@Override
	public INode[] getItems() {
		return getTableModel().getItems().toArray(new INode[0]);
	}
	
	@Override
	protected void openItemChooser() {
		// we don't do this
	}
	
	@Override
	protected boolean isContextPopupMenuNecessary() {
		// disable the functionality for this table panel
		return false;
	}
	
	@Override
	protected void updateButtons() {
		super.updateButtons();
		// enable logic only for remove item button of this table panel
		boolean removeEnabled = getTableModel().getRowCount() > 1 && getInternalButtonRemoveItem().isEnabled();
		getInternalButtonRemoveItem().setEnabled(removeEnabled);
		if (removeEnabled == false) {
			getInternalButtonRemoveItem().setForeground(FontAwesomeUtil.DISABLED_COLOR);
		}					
	}
	
	/**
	 * Disable key listener for this panel.
	 */
	@Override
	protected boolean isKeyListenerInFileTableNecessary() {
		return false;
	}

	@Override
	protected void updateInfoLabel() {
		
		int numberOfFiles = getTableModel().getRowCount();
		if (numberOfFiles == 0) {
			getInternalInfoLabel().setText("");
			return;
		}
		
		long totalSize = 0;
		long amountOfFiles = 0;
		
		for (int i = 0; i < numberOfFiles; i++) {
			INode node = getTableModel().getItemAt(i);
			// Only IFileNode rows add their content length, but every row counts toward the total;
			// for example, a folder and a 2048-byte file give 2 files and bytesToString(2048).
			Class<? extends INode> nodeClass = node.getClass();
			if (IFileNode.class.isAssignableFrom(nodeClass)) {
				totalSize += ((IFileNode) node).getContentLength();
			}
			amountOfFiles++;
		}
		
		String fileStringSuffix = Messages.LBL_FILE;
		if (amountOfFiles > 1l) {
			fileStringSuffix = Messages.LBL_FILES;
		}
		String totalSizeString = FileUtil.bytesToString(totalSize);
		getInternalInfoLabel().setText(Messages.LBL_TOTAL + " " + amountOfFiles + " " + fileStringSuffix + " / " + totalSizeString);

	}
}
