/*
 * Builds a Swing panel that asks for the user's key phrase and then runs a redistribution through
 * RedistributionHandler. While the body is built, a background check either updates the
 * instructions or goes straight to the success view when nothing is pending. Pressing Enter or the
 * button validates the phrase, then disables the inputs on the event thread and runs the
 * decrypt-and-redistribute step on a pool thread. Both steps drive one shared progress handler.
 * showButton must be set before createBodyContent runs, and createBodyContent must run before any
 * action, because the fields it creates are used there.
 */
package com.dravanix.client.swing.panel;

import com.dravanix.client.ClientContextImpl;
import com.dravanix.client.Messages;
import com.dravanix.client.swing.dialog.ExceptionDialog;
import com.dravanix.client.swing.dialog.generic.DialogFactory;
import com.dravanix.client.swing.progress.ProgressIndicatorHandler;
import com.dravanix.client.swing.redistribution.RedistributionHandler;
import com.dravanix.client.swing.util.ControlIdUtil;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

import lombok.Setter;
import lombok.extern.log4j.Log4j2;

import org.apache.commons.lang3.StringUtils;

@Log4j2
public class RedistributionPanel extends AbstractBodyConnectionNotificationPanel implements ActionListener {

	private static final long serialVersionUID = -8999836212099318998L;

	private JTextPane instructions;

	private ClientContextImpl client;

	private JPasswordField pwdPassword;

	/**
	 * Created in createBodyContent. The handler below wraps this indicator and is also handed to
	 * RedistributionHandler, so deliverState and the redistribution itself drive the same
	 * indicator.
	 */
	private ProgressIndicatorPanel progressPanel;
	private ProgressIndicatorHandler progressHandler;

	private RedistributionHandler redistributionHandler;
	/**
	 * Read only in createBodyContent, so changing it after the body exists has no effect. When it
	 * is false buttonDeliver stays null, which is why deliverState and showMessage check for null.
	 */
	@Setter
	private boolean showButton;


	/**
	 * Action command shared by the password field and the button; actionPerformed does not look at
	 * it, so both sources are handled alike.
	 */
	private static String ok = "ok";
	private JButton buttonDeliver;

	/**
	 * The success texts set here are only defaults; prepareSuccessView replaces them before the
	 * success view is shown.
	 */
	public RedistributionPanel(ClientContextImpl client) {
		this.client = client;

		showButton = true;

		setCreateHeader(false);
		setCreateBodyMargins(true);
		setCreateNotificationPanel(false);
		setCreateSuccessView(true);
		setSuccessHeading(Messages.LBL_REDISTRIBUTION_DONE_HEADER);
		setSuccessText(Messages.LBL_REDISTRIBUTION_DONE);
		setShowSuccessCloseButton(false);
		setSuccessCloseText(Messages.LBL_CLOSE_CLIENT);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Pressing Enter in the password field and clicking the button both arrive here.
		// deliverState runs later on the event thread and disables the inputs and starts progress.
		// doRedistribution runs on a pool thread, so the window stays responsive meanwhile.
		if (validateInput()) {
			SwingUtilities.invokeLater(this::deliverState);
			client.getRunnableInvoker().invoke(this::doRedistribution);
		}
	}

	@Override
	protected void createBodyContent(final JPanel infoPanel) {
		infoPanel.setLayout(new java.awt.GridBagLayout());

		instructions = new JTextPane();
		// The text is first built with the argument "0". If the background check finds a
		// redistribution is required, it is replaced by the same message fetched without that
		// argument.
		String message = Messages.getMessage(Messages.MSG_SEND_PENDING_DESCRIPTION, "0");
		instructions.setText(message);
		instructions.setOpaque(false);
		instructions.setEditable(false);
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		{
			gridBagConstraints.gridx = 0;
			gridBagConstraints.gridy = 0;
			gridBagConstraints.gridwidth = 2;
			gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints.weightx = 100;
			gridBagConstraints.weighty = 0;
			gridBagConstraints.insets = new Insets(10, 10, 10, 10);
			infoPanel.add(instructions, gridBagConstraints);
		}
		// The grid uses rows 0, 1, 3 and 5. Rows 2 and 4 hold nothing and take no height.
		JLabel lblPassword = new JLabel(Messages.LBL_SECUPASS_KEY);
		GridBagConstraints gbc_lblPassphrase = new GridBagConstraints();
		{
			gbc_lblPassphrase.gridy = 1;
			gbc_lblPassphrase.gridx = 0;
			gbc_lblPassphrase.gridwidth = 1;
			gbc_lblPassphrase.gridheight = 1;
			gbc_lblPassphrase.fill = 0;
			gbc_lblPassphrase.weightx = 0;
			gbc_lblPassphrase.weighty = 0;
			gbc_lblPassphrase.insets = new java.awt.Insets(0, 10, 0, 0);
			infoPanel.add(lblPassword, gbc_lblPassphrase);
		}
		pwdPassword = new JPasswordField();
		pwdPassword.setName(ControlIdUtil.createControlID("PasswordRedistribution", this));
		pwdPassword.setActionCommand(ok);
		pwdPassword.addActionListener(this);
		GridBagConstraints gbc_txtPassphrase = new GridBagConstraints();
		{
			gbc_txtPassphrase.gridx = 1;
			gbc_txtPassphrase.gridy = 1;
			gbc_txtPassphrase.gridwidth = 1;
			gbc_txtPassphrase.gridheight = 1;
			gbc_txtPassphrase.fill = GridBagConstraints.HORIZONTAL;
			gbc_txtPassphrase.weightx = 100;
			gbc_txtPassphrase.weighty = 0;
			gbc_txtPassphrase.insets = new Insets(10, 10, 10, 10);
			infoPanel.add(pwdPassword, gbc_txtPassphrase);
		}
		// Nested grid that puts the progress indicator in column 0 and the optional button in
		// column 1 of the same row.
		JPanel panel = new JPanel(new GridBagLayout());
		panel.setOpaque(false);
		GridBagConstraints gbc_panel = new GridBagConstraints();
		{
			gbc_panel.gridx = 0;
			gbc_panel.gridy = 3;
			gbc_panel.gridwidth = 2;
			gbc_panel.gridheight = 1;
			gbc_panel.fill = GridBagConstraints.HORIZONTAL;
			gbc_panel.weightx = 100;
			gbc_panel.weighty = 0;
			infoPanel.add(panel, gbc_panel);
		}
		progressPanel = new ProgressIndicatorPanel();
		progressPanel.setName(ControlIdUtil.createControlID("ProgressIndicatorRedistribution", this));
		progressPanel.create();
		progressPanel.setOpaque(false);
		GridBagConstraints gbc_progressPanel = new GridBagConstraints();
		{
			gbc_progressPanel.gridx = 0;
			gbc_progressPanel.gridy = 0;
			gbc_progressPanel.gridwidth = 1;
			gbc_progressPanel.gridheight = 1;
			gbc_progressPanel.fill = GridBagConstraints.HORIZONTAL;
			gbc_progressPanel.weightx = 100;
			gbc_progressPanel.weighty = 0;
			gbc_progressPanel.insets = new Insets(0, 10, 10, 10);
			panel.add(progressPanel, gbc_progressPanel);
		}
		// Must exist before the RedistributionHandler below, which takes it as an argument.
		progressHandler = new ProgressIndicatorHandler(this.progressPanel);

		if(showButton) {
			buttonDeliver = new JButton(Messages.LBL_SEND_NOW);
			buttonDeliver.setName(ControlIdUtil.createControlID("ButtonDeliver", this));
			buttonDeliver.setActionCommand(ok);
			buttonDeliver.addActionListener(this);
			GridBagConstraints gbc_btnSave = new GridBagConstraints();
			{
				gbc_btnSave.gridx = 1;
				gbc_btnSave.gridy = 0;
				gbc_btnSave.gridheight = 1;
				gbc_btnSave.gridwidth = 1;
				gbc_btnSave.anchor = GridBagConstraints.EAST;
				gbc_btnSave.fill = GridBagConstraints.NONE;
				gbc_btnSave.weightx = 0;
				gbc_btnSave.weighty = 0;
				gbc_btnSave.insets = new Insets(0, 10, 10, 10);
				panel.add(buttonDeliver, gbc_btnSave);
			}
		}
		// Empty filler in row 5 with weighty 100, so it soaks up the spare height and keeps the
		// form at the top.
		JPanel panelTree = new JPanel();
		panelTree.setName(ControlIdUtil.createControlID("PanelPaddingPassword", this));
		panelTree.setOpaque(false);
		GridBagConstraints gbc_panelTree = new GridBagConstraints();
		{
			gbc_panelTree.gridx = 1;
			gbc_panelTree.gridy = 5;
			gbc_panelTree.fill = GridBagConstraints.BOTH;
			gbc_panelTree.weightx = 100;
			gbc_panelTree.weighty = 100;
			infoPanel.add(panelTree, gbc_panelTree);
		}

		redistributionHandler = new RedistributionHandler(client, progressHandler);

		// The check runs on a worker thread so building the panel does not wait on
		// isRedistributionRequired; the view changes are posted back to the event thread. If
		// nothing is pending, the panel goes straight to the success view with the "none pending"
		// texts.
		SwingWorker<Void, Void> task = new SwingWorker<Void, Void>() {
			@Override
			protected Void doInBackground() throws Exception {
				boolean rRequired = redistributionHandler.isRedistributionRequired();
				if (rRequired) {
					String message = Messages.getMessage(Messages.MSG_SEND_PENDING_DESCRIPTION);
					SwingUtilities.invokeLater(() -> instructions.setText(message));
				} else {
					SwingUtilities.invokeLater(() -> prepareSuccessView(Messages.MSG_SEND_PENDING_NONE_HEADING, Messages.MSG_SEND_PENDING_NONE));
				}
				return null;
			}
		};
		task.execute();
	}

	/**
	 * Runs on the event thread. Once it has run, the disabled field and button fire no further
	 * actions, so a second run cannot start from them.
	 */
	public void deliverState() {
		progressHandler.startProgress(ProgressIndicatorHandler.ProgressMode.REDISTRIBUTION, true);
		if(buttonDeliver != null) {
			buttonDeliver.setEnabled(false);
		}
		pwdPassword.setEnabled(false);
	}


	/**
	 * Nothing is held that needs releasing.
	 */
	@Override
	public void destroy() {

	}

	/**
	 * This runs on a pool thread and posts its view changes to the event thread. A decrypt failure
	 * is logged and shown in a dialog, and redistribute() is still called afterwards.
	 */
	private void doRedistribution() {

		log.debug("Running redistribution");
		SwingUtilities.invokeLater(this::resetErrors);
		String passwordStr = new String(this.pwdPassword.getPassword());
		try {
			decryptPrivateKey(client, passwordStr);
		} catch (Exception e) {
			log.error("Failed to decrypt private key", e);
			ExceptionDialog.showExceptionDialog(e, client);
		}
		// Runs even when the decrypt step above failed.
		boolean result = redistributionHandler.redistribute();
		// On failure the progress is ended and a dialog is shown. The field stays disabled from
		// deliverState, and showMessage disables the button again.
		if (!result) {
			log.warn("Redistribution was not successful");
			SwingUtilities.invokeLater(() -> showMessage(Messages.LBL_REDISTRIBUTION_NOT_SUCCESSFUL));
			progressHandler.endProgress();
		} else {
			log.info("Redistribution was successful");
			SwingUtilities.invokeLater(() -> prepareSuccessView(Messages.LBL_REDISTRIBUTION_DONE_HEADER, Messages.LBL_REDISTRIBUTION_DONE));
		}
	}

	/**
	 * Text and heading are set before showSuccessView so the view shows the new values. Used for
	 * both the "none pending" and the "done" outcomes.
	 */
	protected void prepareSuccessView(String header, String text) {
		setSuccessText(text);
		setSuccessHeading(header);
		showSuccessView();
	}

	/**
	 * Shows the message in a modal dialog built by DialogFactory.
	 */
	protected void showMessage(String message) {
		if(buttonDeliver != null) {
			buttonDeliver.setEnabled(false);
		}
		DialogFactory.createModalMessageDialog(message);
	}

	/**
	 * Checks run in order and the first failure wins. An empty phrase shows only the "missing"
	 * error and is never checked against the user. A phrase that passes the key check but equals
	 * the user name gets the third error.
	 */
	@Override
	public boolean validateInput() {
		boolean result = true;
		String passwordStr = new String(this.pwdPassword.getPassword());

		if (StringUtils.isEmpty(passwordStr)) {
			result = false;
			showError(pwdPassword, Messages.LBL_SECUPASS_KEY_MISSING);
		} else if (!validateSecuPassKeyForLoggedInUser(client, passwordStr)) {
			result = false;
			showError(pwdPassword, Messages.LBL_SECUPASS_KEY_WRONG);
		} else if (passwordStr.equals(client.getUser().getName())) {
			result = false;
			showError(pwdPassword, Messages.LBL_SECUPASS_KEY_EQUALS_USERNAME);
		}

		return result;
	}

}
