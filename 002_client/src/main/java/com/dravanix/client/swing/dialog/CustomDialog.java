/*
 * Hosts one AbstractBaseDialogPanel in a modal, always-on-top dialog with a minimum size. A
 * subclass must pass in the panel with setDialogPanel before create, open or setVisible run,
 * because each of those reaches the panel. create builds the panel and lays it out, and open shows
 * the dialog.
 */
package com.dravanix.client.swing.dialog;

import com.dravanix.client.swing.panel.dialog.AbstractBaseDialogPanel;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;

public class CustomDialog extends JDialog {
	
	private static final long serialVersionUID = -1431067754122725026L;
	
	private AbstractBaseDialogPanel dialogPanel;

	
	/**
	 * Create the dialog.
	 */
	public CustomDialog() {
		setMinimumSize(new Dimension(350, 230));
		setModal(true);
		setAlwaysOnTop(true);
	}
	
		
	public void close() {
		setVisible(false);
		dispose();
	}
	
	
	public void create() {
		// JDialog forwards setLayout to its content pane, so this GridBagLayout places the panel
		// added in createDialogContent.
		setLayout(new GridBagLayout());
		createDialogContent(getContentPane());
	}
	
	
	public void createAndOpen() {
		create();
		open();
	}
	
	
	protected void createDialogContent(Container container) {
		dialogPanel.create();
		
		GridBagConstraints gbc_dialogPanel = new GridBagConstraints();
		gbc_dialogPanel.gridx = 0;
		gbc_dialogPanel.gridy = 0;
		gbc_dialogPanel.fill = GridBagConstraints.BOTH;
		// With a single cell, fill BOTH and nonzero weights give the panel all extra space when
		// the dialog grows.
		gbc_dialogPanel.weightx = 100;
		gbc_dialogPanel.weighty = 100;
		container.add(dialogPanel, gbc_dialogPanel);
	}
	
	
	public void open() {
		setVisible(true);
	}
	
	
	protected void setDialogPanel(AbstractBaseDialogPanel dialogPanel) {
		this.dialogPanel = dialogPanel;
	}
	
	
	@Override
	public void setVisible(boolean visible) {
		AbstractBaseDialog.manageModalState(visible, this);
		
		// Queued on the event thread so the focus request runs after the current event, while the
		// dialog is showing.
		SwingUtilities.invokeLater( () -> {
			dialogPanel.getInternalActionButton().requestFocus();    
        });
		
		super.setVisible(visible);
		
		// For a modal dialog super.setVisible blocks until the dialog is hidden, so this second
		// call runs only after it closes.
		if (isModal()) {
			AbstractBaseDialog.manageModalState(false, this);
		}
	}
	
}
