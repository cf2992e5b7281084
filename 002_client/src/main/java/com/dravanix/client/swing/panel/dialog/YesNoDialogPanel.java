/*
 * Confirmation dialog whose buttons read Yes and No. Yes or Enter runs the action listener, while
 * No or Escape runs the cancel listener.
 */
package com.dravanix.client.swing.panel.dialog;

import com.dravanix.client.Messages;
import com.dravanix.client.swing.util.ControlIdUtil;

import java.awt.Color;
import java.awt.event.ActionListener;

import javax.swing.JPanel;

import jiconfont.IconCode;

/**
 * Dialog for YesNo questions
 */
public class YesNoDialogPanel extends ConfirmationDialogPanel {

	private static final long serialVersionUID = -8682130176501851657L;

	public YesNoDialogPanel(String title, String text, IconCode iconCode, Color iconColor, ActionListener actionListener, ActionListener cancelListener) {
		super(title, text, iconCode, iconColor, actionListener, cancelListener);
	}

	@Override
	protected void createDialogBody(JPanel contentPanel) {
		super.createDialogBody(contentPanel);
		contentPanel.setName(ControlIdUtil.createControlID("PanelBody", getClass()));
		// Runs after super, so these labels override the OK and Cancel texts set there.
		getInternalActionButton().setText(Messages.LBL_YES);
		getInternalCancelButton().setText(Messages.LBL_NO);
	}

}
