/*
 * Puts a RegisterDialogPanel for registering a new user inside a CustomDialog, overriding two
 * panel callbacks so the dialog closes after a confirmed cancel and offers a Close button after
 * success.
 */
package com.dravanix.client.swing.dialog;

import com.dravanix.client.IClientContext;
import com.dravanix.client.Messages;
import com.dravanix.client.swing.panel.dialog.RegisterDialogPanel;

import javax.swing.JButton;

import lombok.extern.log4j.Log4j2;

/**
 * Dialog showing the mechanism to register a new user
 *
 */
@Log4j2
public class RegisterDialog extends CustomDialog {

	private static final long serialVersionUID = 6210088156721660902L;

	private RegisterDialogPanel registerPanel;

	public RegisterDialog(IClientContext context) {

		this.registerPanel = new RegisterDialogPanel(context) {

			private static final long serialVersionUID = -1431011670937394954L;

			// Runs the panel's own cancel handling first, then closes the whole dialog only if
			// isCancelled reports true; otherwise the dialog stays open.
			@Override
			protected void cancelCallback() {
				super.cancelCallback();

				boolean closeDialog = getRegisterPanel().isCancelled();

				log.debug("Cancel callback");

				if (closeDialog) {
					RegisterDialog.this.close();
				}
			}

			@Override
			public void showSuccessView() {
				log.debug("Success view");

				// Hide button from parent class
				getInternalActionButton().setVisible(false);

				// The cancel button is re-enabled and relabelled Close, leaving it as the way out
				// once the action button is gone.
				final JButton internalCancelButton = getInternalCancelButton();
				internalCancelButton.setEnabled(true);
				internalCancelButton.setText(Messages.LBL_CLOSE);
			}
		};

		registerPanel.setAllowCancelDefault(true);
		setDialogPanel(registerPanel);
		setMinimumSize(RegisterDialogPanel.DESIRED_DIMENSION_DIALOG);
	}
}
