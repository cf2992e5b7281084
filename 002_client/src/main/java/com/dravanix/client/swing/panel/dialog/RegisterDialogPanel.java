/*
 * Wraps a RegisterPanel in the base dialog and keeps the footer buttons in step with its state
 * through ParentDelegateRegisterPanel. Register runs the panel's action. When the panel enters its
 * in-progress state, Cancel is enabled and Register disabled. A successful cancel swaps them back,
 * and reaching the ready state disables Cancel. Cancel starts disabled unless allowCancelDefault
 * was set before the body is built.
 */
package com.dravanix.client.swing.panel.dialog;

import com.dravanix.client.IClientContext;
import com.dravanix.client.Messages;
import com.dravanix.client.swing.panel.RegisterPanel;
import com.dravanix.client.swing.util.ControlIdUtil;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.Insets;

import javax.swing.JButton;
import javax.swing.JPanel;

import jiconfont.icons.font_awesome.FontAwesome;

import lombok.Getter;
import lombok.Setter;

public class RegisterDialogPanel extends AbstractBaseDialogPanel {

	public static final Dimension DESIRED_DIMENSION_EMBEDDED = new Dimension(600, 430);
	public static final Dimension DESIRED_DIMENSION_DIALOG = new Dimension(600, 430);

	private static final long serialVersionUID = -6895948236585371816L;

	@Getter
	private RegisterPanel registerPanel;

	@Setter
	private boolean allowCancelDefault;

	public RegisterDialogPanel(IClientContext clientContext) {
		// Uses the no-context base constructor. The client context goes only to the inner
		// RegisterPanel.
		super();

		// Footer margin: 20 px below the buttons and 20 px to their right.
		setFooterPanelInsets(new Insets(0, 0, 20, 20));

		initDialogPanel(clientContext);
	}

	@Override
	protected void actionCallback() {
		getRegisterPanel().actionPerformed(null);
	}

	@Override
	protected void cancelCallback() {
		// If cancel() returns false, both buttons keep their current state.
		if (getRegisterPanel().cancel()) {
			getInternalActionButton().setEnabled(true);
			getInternalCancelButton().setEnabled(false);
		}
	}

	@Override
	protected void createDialogBody(JPanel contentPanel) {
		RegisterPanel registerPanel = getRegisterPanel();
		registerPanel.create();
		registerPanel.setName(ControlIdUtil.createControlID("PanelRegister", getClass()));

		getInternalActionButton().setText(Messages.LBL_REGISTER_E2E_BUTTON);

		JButton cancelButton = getInternalCancelButton();
		// Read when the body is built, so setAllowCancelDefault must be called before that. It
		// defaults to false, which leaves Cancel disabled until the in-progress state enables it.
		if (!allowCancelDefault) {
			cancelButton.setEnabled(false);
		}
		cancelButton.setText(Messages.LBL_CANCEL);

		GridBagConstraints gbc = new GridBagConstraints();
		gbc.weightx = 100.0;
		gbc.weighty = 100.0;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.anchor = GridBagConstraints.NORTH;
		contentPanel.add(registerPanel, gbc);
	}

	private void initDialogPanel(IClientContext clientContext) {
		registerPanel = new ParentDelegateRegisterPanel(clientContext, this);
		// This name is replaced with the PanelRegister id when createDialogBody runs.
		registerPanel.setName(ControlIdUtil.createControlID("ParentDelegateRegisterPanel", this));

		setCreateBodyMargins(false);
		setHeaderLogo(FontAwesome.KEY);
		setHeaderText(Messages.LBL_REGISTER_HEADER);
	}

	@Override
	public void showSuccessView() {
		getInternalCancelButton().setEnabled(false);
	}

	@Override
	protected void updateActionButton() {
	}

	/**
	 * Forwards the panel's state changes to the parent's footer buttons after the normal state
	 * handling in super.
	 */
	private static class ParentDelegateRegisterPanel extends RegisterPanel {

		private static final long serialVersionUID = 5241783671469218256L;

		private RegisterDialogPanel parentDialog;

		public ParentDelegateRegisterPanel(IClientContext clientContext, RegisterDialogPanel parentDialog) {
			super(clientContext);
			this.parentDialog = parentDialog;
		}

		@Override
		protected void switchToInProgressState() {
			super.switchToInProgressState();
			parentDialog.getInternalCancelButton().setEnabled(true);
			parentDialog.getInternalActionButton().setEnabled(false);
		}

		@Override
		protected void switchToReadyState() {
			super.switchToReadyState();
			// Only Cancel is disabled here. The action button keeps whatever state it had.
			parentDialog.showSuccessView();
		}

	}

}
