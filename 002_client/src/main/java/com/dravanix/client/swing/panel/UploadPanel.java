/*
 * Places an item table above a SendPanel and passes each upload state to both parts. The
 * constructor chooses a file table or a node table from the given class. The table is editable
 * only in the new state and is disabled in the in-progress, paused and finished states. sendPanel
 * is assigned only in createContent, so setEnabled and the switch methods need createContent to
 * have run first.
 */
package com.dravanix.client.swing.panel;

import com.dravanix.client.ClientContextImpl;
import com.dravanix.client.swing.table.panel.AbstractItemTablePanel;
import com.dravanix.client.swing.table.panel.FileItemTablePanel;
import com.dravanix.client.swing.table.panel.IItemTablePanelListener;
import com.dravanix.client.swing.table.panel.NodeItemTablePanel;
import com.dravanix.model.INode;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.File;

import javax.swing.BorderFactory;

public class UploadPanel extends AbstractPanel implements IUploadStateAware {

	private static final long serialVersionUID = -1817078942303394810L;

	private SendPanel sendPanel;

	private AbstractItemTablePanel itemTablePanel;

	private ClientContextImpl client;

	/**
	 * isAssignableFrom also accepts subclasses of File and implementations of INode. File is
	 * checked first. Any other class throws IllegalStateException, and a null class makes
	 * isAssignableFrom throw NullPointerException.
	 */
	public UploadPanel(ClientContextImpl client, Class<?> item) {
		this.client = client;

		if (File.class.isAssignableFrom(item)) {
			this.itemTablePanel = new FileItemTablePanel(this.client, this);
		} else if (INode.class.isAssignableFrom(item)) {
			this.itemTablePanel = new NodeItemTablePanel(this.client, this);
		} else {
			throw new IllegalStateException(
					"Given class '" + item + "' is not supported as table item class!");
		}
	}

	@Override
	protected void createContent() {
		this.setLayout(new GridBagLayout());

		// Table
		this.itemTablePanel.create();
		GridBagConstraints cTable = new GridBagConstraints();

		// Every callback is empty, so table events have no effect on this panel.
		IItemTablePanelListener listener = new IItemTablePanelListener() {

			@Override
			public void onEmptyTable() {
				// nothing to do
			}

			@Override
			public void onFilledTable() {
				// nothing to do
			}

			@Override
			public void onItemAdded(Object item) {
				// nothing to do
			}

			@Override
			public void onItemRemoved(Object item) {
				// nothing to do
			}

		};
		this.itemTablePanel.addItemTablePanelListener(listener);

		// Draws a light grey border two pixels wide around the table's top panel.
		this.itemTablePanel.getInternalTopPanel().setBorder(BorderFactory.createLineBorder(new Color(221, 221, 221), 2));

		cTable.gridx = 0;
		cTable.gridy = 0;
		cTable.gridwidth = 2;
		cTable.gridheight = 1;
		cTable.fill = GridBagConstraints.BOTH;
		cTable.weightx = 1;
		// weighty 1 gives the table all spare vertical space. The send row below uses weighty 0
		// and keeps its preferred height.
		cTable.weighty = 1;
		cTable.insets = new Insets(0, 0, 0, 0);
		this.add(this.itemTablePanel, cTable);

		// Send pane
		this.sendPanel = new SendPanel();
		this.sendPanel.create();
		GridBagConstraints cSendPane = new GridBagConstraints();
		cSendPane.gridx = 0;
		cSendPane.gridy = 1;
		cSendPane.gridwidth = 2;
		cSendPane.fill = GridBagConstraints.HORIZONTAL;
		cSendPane.weightx = 1;
		cSendPane.weighty = 0;
		cSendPane.insets = new Insets(0, 0, 0, 0);
		cSendPane.anchor = GridBagConstraints.SOUTH;
		this.add(this.sendPanel, cSendPane);
	}

	@Override
	public void destroy() {
		// nothing to free
	}

	public AbstractItemTablePanel getInternalItemTablePanel() {
		return this.itemTablePanel;
	}

	public SendPanel getInternalSendPanel() {
		return this.sendPanel;
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		this.itemTablePanel.setEnabled(enabled);
		// SendPanel.setEnabled also sets the send button's text color, black when enabled and the
		// disabled color otherwise.
		this.sendPanel.setEnabled(enabled);
	}

	@Override
	public void switchToFinishedState() {
		this.itemTablePanel.setEnabled(false);
		this.sendPanel.switchToFinishedState();
	}

	@Override
	public void switchToInProgressState() {
		this.itemTablePanel.setEnabled(false);
		this.sendPanel.switchToInProgressState();
	}

	@Override
	public void switchToNewState() {
		// This is the only state method that unlocks the table for edits.
		this.itemTablePanel.setEnabled(true);
		// Passing true makes SendPanel call setEnabled(true), which re-enables the send button
		// after it was disabled in the finished state.
		this.sendPanel.switchToNewState(true);
	}

	@Override
	public void switchToPausedState() {
		this.itemTablePanel.setEnabled(false);
		// SendPanel re-enables its button with the start label so that the upload can resume,
		// while the table stays locked.
		this.sendPanel.switchToPausedState();
	}

	@Override
	public boolean validateInput() {
		// The panel adds no input check of its own.
		return true;
	}

}
