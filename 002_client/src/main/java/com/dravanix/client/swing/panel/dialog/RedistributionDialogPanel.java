/*
 * Embeds a RedistributionPanel in the base dialog frame and drives it from the footer action
 * button instead of the panel's own button. The action validates input, runs the panel's action
 * and then disables the button. An anonymous subclass of the panel feeds results back. A success
 * view or a message marks the dialog as not redistributable and hides the action button, and
 * success also makes isCloseIfOutOfFocus return true. Cancel is hidden and ignored.
 */
package com.dravanix.client.swing.panel.dialog;

import com.dravanix.client.ClientContextImpl;
import com.dravanix.client.Messages;
import com.dravanix.client.swing.dialog.generic.DialogFactory;
import com.dravanix.client.swing.panel.RedistributionPanel;
import com.dravanix.client.swing.ui.IClientContentPanel;
import com.dravanix.client.swing.util.ControlIdUtil;

import java.awt.GridBagConstraints;
import java.awt.Insets;

import javax.swing.JPanel;

import jiconfont.icons.font_awesome.FontAwesome;

import lombok.Getter;
import lombok.Setter;

/**
 * This is a wrapper around RedistributionPanel so that it can nicely fit into other dialogs.
 */
public class RedistributionDialogPanel extends AbstractBaseDialogPanel implements IClientContentPanel {

	private static final long serialVersionUID = -1973815719545543218L;

	private RedistributionPanel redistributionPanel;

	/**
	 * Starts true. Once the inner panel clears it, updateActionButton hides the action button, and
	 * nothing in this class shows the button again.
	 */
	@Getter
	@Setter
	private boolean redistributable = true;

	private boolean closeIfOutOfFocus = false;

	public RedistributionDialogPanel(final ClientContextImpl context) {
		super(context);

		setCreateHeader(false);
		setCreateFooter(false);

		// Footer margin: 25 px below the buttons and 30 px to their right.
		setFooterPanelInsets(new Insets(0, 0, 25, 30));

		redistributionPanel = new RedistributionPanel(context) {
			private static final long serialVersionUID = -6637250824940973952L;

			@Override
			protected void prepareSuccessView(String headerText, String text) {
				super.prepareSuccessView(headerText, text);
				// The order matters: the flag is cleared before updateActionButton, which hides
				// the button only when the flag is false.
				RedistributionDialogPanel.this.setRedistributable(false);
				RedistributionDialogPanel.this.updateActionButton();
				RedistributionDialogPanel.this.closeIfOutOfFocus = true;
			}

			@Override
			protected void showMessage(String messageText) {
				RedistributionDialogPanel.this.setRedistributable(false);
				RedistributionDialogPanel.this.updateActionButton();
				// Does not call super. The message is shown in a modal dialog from DialogFactory
				// instead.
				DialogFactory.createModalMessageDialog(messageText);
			}

		};

		setHeaderText(Messages.LBL_REDISTRIBUTION_HEADER);
		setHeaderLogo(FontAwesome.CHECK_SQUARE);
		setCreateBodyMargins(false);
	}

	@Override
	protected void actionCallback() {
		// Nothing happens when validation fails. On success the button is disabled so it cannot be
		// clicked again.
		if (getRedistributionPanel().validateInput()) {
			getRedistributionPanel().actionPerformed(null);
			getInternalActionButton().setEnabled(false);
		}
	}

	@Override
	protected void cancelCallback() {
		// ignore
	}

	@Override
	protected void createDialogBody(final JPanel contentPanel) {
		final RedistributionPanel rp = getRedistributionPanel();
		// The panel's own button is switched off before create(). The footer action button,
		// relabelled below, takes its place through actionCallback.
		rp.setShowButton(false);
		rp.create();
		rp.setName(ControlIdUtil.createControlID("Panel", getClass()));

		getInternalActionButton().setText(Messages.LBL_REDISTRIBUTION_BUTTON);
		getInternalCancelButton().setVisible(false);

		final GridBagConstraints gbc = new GridBagConstraints();
		gbc.weightx = 100.0;
		gbc.weighty = 100.0;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.anchor = GridBagConstraints.NORTH;

		contentPanel.add(rp, gbc);
	}

	private RedistributionPanel getRedistributionPanel() {
		return redistributionPanel;
	}

	@Override
	public boolean isCloseIfOutOfFocus() {
		return closeIfOutOfFocus;
	}

	@Override
	public void showSuccessView() {
		// disable the redistribute button
		getInternalActionButton().setEnabled(false);
	}

	@Override
	protected void updateActionButton() {
		// if we can't redistribute, hide the redistribute button
		if (!isRedistributable()) {
			getInternalActionButton().setEnabled(false);
			getInternalActionButton().setVisible(false);
		}
	}
}
