/*
 * Asks the user for the main encryption passphrase in a fixed-size dialog with a description label
 * and a password field. The constructor sets the texts and the size, and adds a window listener;
 * createDialogBody lays out the controls. validateInput checks the passphrase through the
 * encryption service only when checkEncryptionPasswordForLoggedInUser is true and a client context
 * is set. Callers read the field through getTxtPassword, and interruptFlag tells them whether the
 * window was closed.
 */
package com.dravanix.client.swing.dialog;

import com.dravanix.client.IClientContext;
import com.dravanix.client.Messages;
import com.dravanix.service.encryption.IEncryptionComposite;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;

import jiconfont.icons.font_awesome.FontAwesome;

import lombok.Getter;
import lombok.Setter;

/**
 * allows input and validation of main encryption password
 */
public class SecuPassDialog extends AbstractBaseDialog {

	private static final long serialVersionUID = 331056870779585710L;

	@Setter
	private IClientContext client;

	private JLabel lblDescription;
	private JPasswordField txtPassword;

	/**
	 * False by default; set to true when the dialog window is closed.
	 */
	@Getter
	private boolean interruptFlag = false;

	/**
	 * If set to true, a check is done for valid credentials in regard of the
	 * logged-in user.
	 */
	@Setter
	private boolean checkEncryptionPasswordForLoggedInUser;

	/**
	 * A null client leaves the field null; the setter can supply one later, and without one
	 * validateInput never checks the passphrase.
	 */
	public SecuPassDialog(IClientContext client) {
		if (client != null) {
			this.client = client;
		}

		// Checking is off by default and has to be switched on through its setter before
		// validateInput will consult the service.
		checkEncryptionPasswordForLoggedInUser = false;

		setTitleText(Messages.LBL_SECUPASS_DIALOG_TITLE);

		getDialogPanel().setHeaderText(Messages.LBL_SECUPASS_DIALOG_HEADER);
		getDialogPanel().setHeaderLogo(FontAwesome.KEY);

		getBtnOkButton().setText(Messages.LBL_OK);
		getBtnOkButton().setPreferredSize(new Dimension(110, 20));

		getBtnCancelButton().setText(Messages.LBL_CANCEL);

		setBounds(100, 100, 537, 333);
		setResizable(false);
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

		// Only closing the window sets interruptFlag; nothing shown resets it, so once a dialog
		// instance is closed this way it reports an interrupt from then on.
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent event) {
				interruptFlag = true;
			}
		});
	}

	@Override
	public void createDialogBody(JPanel panel) {
		lblDescription = new JLabel(Messages.LBL_SECUPASS_DIALOG_DESCRIPTION);

		// The description spans three columns and three grid rows at the top, and its 20-pixel
		// bottom inset separates it from the password row at row 3.
		GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
		gridBagConstraints2.gridx = 0;
		gridBagConstraints2.gridy = 0;
		gridBagConstraints2.gridwidth = 3;
		gridBagConstraints2.gridheight = 3;
		gridBagConstraints2.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints2.weightx = 1.0;
		gridBagConstraints2.weighty = 1.0;
		gridBagConstraints2.insets = new Insets(0, 0, 20, 0);
		panel.add(lblDescription, gridBagConstraints2);

		final JLabel lblNewLabel = new JLabel(Messages.LBL_SECUPASS_DIALOG_PASSWORD);
		lblNewLabel.setPreferredSize(new Dimension(120, 20));

		GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
		gridBagConstraints3.gridx = 0;
		gridBagConstraints3.gridy = 3;
		gridBagConstraints3.gridwidth = 1;
		gridBagConstraints3.gridheight = 1;
		gridBagConstraints3.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints3.weightx = 1.0;
		gridBagConstraints3.weighty = 1.0;
		gridBagConstraints3.insets = new Insets(0, 0, 0, 0);
		panel.add(lblNewLabel, gridBagConstraints3);

		txtPassword = new JPasswordField();

		// The field's weightx of 100 against the label's 1.0 gives nearly all extra width to the
		// password field.
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 3;
		gridBagConstraints.gridwidth = 2;
		gridBagConstraints.gridheight = 1;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.weightx = 100.0;
		gridBagConstraints.weighty = 1.0;
		gridBagConstraints.insets = new Insets(0, 0, 0, 0);
		panel.add(txtPassword, gridBagConstraints);
		txtPassword.addKeyListener(getKeyListener());
	}

	/**
	 * @return get the JPasswordField
	 */
	public JPasswordField getTxtPassword() {
		return txtPassword;
	}

	@Override
	public boolean validateInput() {
		if ((checkEncryptionPasswordForLoggedInUser) && (client != null)) {
			// The char array from the field becomes a String for the service call; a rejected
			// passphrase shows an error on the field and returns false, and every other case
			// returns true.
			if (!validateSecuPassKeyForLoggedInUser(client, new String(txtPassword.getPassword()))) {
				showError(txtPassword, Messages.LBL_SECUPASS_DIALOG_MISTAKE);
				return false;
			}
		}

		return true;
	}

	/**
	 * Validates the main encryption passphrase
	 *
	 * @param context    taken context
	 * @param passphrase the main encryption passphrase as input from the user
	 * @return true if passphrase is valid, false otherwise
	 */
	private boolean validateSecuPassKeyForLoggedInUser(IClientContext context, final String passphrase) {
		// Looks up the encryption service from the context on each call and hands the check to it.
		final IEncryptionComposite encryptionService = context
				.getServiceInstance(IEncryptionComposite.class);
		return encryptionService.validateSecuPassKeyForLoggedInUser(passphrase);
	}

}
