package com.dravanix.client.swing.panel.dialog;

import com.dravanix.client.swing.util.ControlIdUtil;

import java.awt.Color;
import java.awt.event.ActionListener;

import javax.swing.JPanel;

import jiconfont.IconCode;

/**
 * Dialog that shows an optional icon, a title and is the same as MessageDialogPanel except that the title is used as if it was the header text
 */
public class MessageTitleIconDialogPanel extends MessageTitleDialogPanel {

	private static final long serialVersionUID = -2403005270222284469L;

	public MessageTitleIconDialogPanel(String title, String text, IconCode iconCode, Color iconColor, ActionListener actionListener) {
		super(title, text, actionListener);
		// A null icon keeps the inherited info icon, and iconColor is then unused.
		if (iconCode != null) {
			setHeaderLogo(iconCode, iconColor);
		}
	}

	@Override
	protected void createBodyContent(JPanel bodyPanel) {
		super.createBodyContent(bodyPanel);
		bodyPanel.setName(ControlIdUtil.createControlID("PanelBody", getClass()));
	}

}
