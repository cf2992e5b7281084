/*
 * Builds a Swing panel where the user enters a new key phrase twice and registers a key pair made
 * from it. On confirm, the event thread validates the fields and flips a card layout to a progress
 * card. A pool task then starts key generation with a fresh salt on a second pool task and polls
 * it once a second. When the pair is ready, the polling task registers it with the account
 * service, optionally after resetting the existing pair, and shows the success view. The two tasks
 * and the event thread share volatile fields. A run counter discards results from runs that were
 * cancelled or superseded, and cancel() asks for confirmation while pausing registration.
 */
package com.dravanix.client.swing.panel;

import com.dravanix.async.ThreadPool;
import com.dravanix.client.IClientContext;
import com.dravanix.client.Messages;
import com.dravanix.client.swing.dialog.ExceptionDialog;
import com.dravanix.client.swing.dialog.generic.DialogFactory;
import com.dravanix.client.swing.progress.ProgressIndicatorHandler;
import com.dravanix.client.swing.style.ComponentStyleManager;
import com.dravanix.client.swing.util.ControlIdUtil;
import com.dravanix.dto.KeyPairDTO;
import com.dravanix.exception.CryptoRuntimeException;
import com.dravanix.service.IAccountService;
import com.dravanix.service.IDeliveryService;
import com.dravanix.service.IEncryptionService;
import com.dravanix.util.HashUtil;
import com.dravanix.util.SecuPassUtil;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.util.concurrent.TimeUnit;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;

import lombok.Setter;
import lombok.extern.log4j.Log4j2;

/**
* Handles the registration for end to end encryption.
*/
@Log4j2
public class RegisterPanel extends AbstractSecuPassPanel{

	// static needs to be given to the cardpanel to show the correct card.
	private static final String CARD_PANEL_PROGRESS = "progress";
	/**
	 * Card names used when adding the cards. switchToNewState shows the keys card by name, while
	 * switchToInProgressState uses next(), which works because there are only two cards and the
	 * progress card is added second.
	 */
	private static final String CARD_PANEL_KEYS = "keys";

	private static final long serialVersionUID = -9139830330962123137L;

	private JPanel cards;
	private ProgressIndicatorPanel progressPanel;
	private ProgressIndicatorHandler progressHandler;

	/**
	 * Set by cancel() and cleared by switchToInProgressState. It ends the polling loop in
	 * doRegister.
	 */
	private volatile boolean cancelled = false;
	/**
	 * True only while cancel()'s confirmation dialog is open. The polling loop will not register a
	 * finished pair in that time, so a confirmed cancel never races a registration.
	 */
	private volatile boolean cancelRequestPending = false;

	/**
	 * Written by the generator task and read by the polling loop. null means no usable pair yet.
	 */
	private volatile KeyPairDTO keyPairDTO = null;

	@Setter
	private boolean forceReset = false;

	private String confirmAction = "confirmAction";

	private volatile boolean registrationInProgress = false;

	/**
	 * Generation failure of the current run, handed from the generator task to the polling loop,
	 * which rethrows it.
	 */
	private volatile CryptoRuntimeException generationError = null;

	/**
	 * Incremented on each start, and each run keeps its own copy. Example: run 1 is cancelled and
	 * run 2 starts, so the counter is 2. When run 1's generator finishes, 1 != 2, so its pair is
	 * not stored, and run 1's poller leaves its loop.
	 */
	private volatile int registrationRun = 0;

	private boolean keepGeneratedSecuPass = false;

	@Setter
	private boolean downloadProcessRegistration = false;

	/**
	 * Fetched lazily from the client on first use by getSuccessText.
	 */
	private IDeliveryService deliveryService;
	
	public RegisterPanel(IClientContext client) {
		super(client);

		setCreateHeader(false);
		setCreateBodyMargins(true);
		setCreateSuccessView(true);
		setSuccessHeading(Messages.LBL_REGISTRATION_DONE_HEADER);
		// The success text is chosen here, at construction, from the delivery service's state at
		// that moment.
		setSuccessText(getSuccessText());
	}

	/**
	 * Runs on the event thread, so the card switch happens before the pool task starts. Any
	 * exception from doRegister, including a rethrown generation error, clears the in-progress
	 * flag, returns to the keys card and shows a dialog.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		if(validateInput()) {
			switchToInProgressState();
			ThreadPool.INSTANCE.execute(() -> {
				try {
					keyPairDTO = null;
					doRegister();
				} catch (Exception ex) {
					registrationInProgress = false;
					log.error("error", ex);
					SwingUtilities.invokeLater(() -> {
						switchToNewState();
						ExceptionDialog.showExceptionDialog(ex, client);
					});
				}
			});
		}
	}
	

	/**
	 * Three outcomes. If nothing is running it returns true at once. If a registration is running
	 * and the user confirms, it returns to the keys card and returns true. If the user declines,
	 * it returns false and nothing changes.
	 */
	public boolean cancel() {
		if(registrationInProgress) {
			cancelRequestPending = true;
			boolean result = DialogFactory.confirmDecision(Messages.LBL_CONFIRM_CANCEL_E2EACTIVATION);
			cancelRequestPending = false;
			if(result) {
				cancelled = true;
				registrationInProgress = false;
				this.switchToNewState();
				return cancelled;
			}
		} else {
			cancelled = true;
			return cancelled;
		}
		return false;
	}

	@Override
	protected void createBodyContent(final JPanel bodyPanel) {
		bodyPanel.setLayout(new java.awt.GridBagLayout());

		int descriptionRow = 0;
		{
			JTextPane instructions = new JTextPane();
			// HTML content type lets the message texts carry markup.
			instructions.setContentType("text/html");
			if(downloadProcessRegistration) {
				instructions.setText(Messages.LBL_REGISTER_SECUPASS_DESCRIPTION_DOWNLOAD);
			} else {
				instructions.setText(Messages.LBL_REGISTER_SECUPASS_DESCRIPTION);
			}
			instructions.setOpaque(false);
			instructions.setEditable(false);
			GridBagConstraints gbc_description = new GridBagConstraints();
			{
				gbc_description.gridx = 0;
				gbc_description.gridy = descriptionRow++;
				gbc_description.gridwidth = 2;
				gbc_description.fill = GridBagConstraints.HORIZONTAL;
				gbc_description.weightx = 100;
				gbc_description.weighty = 0;
				gbc_description.insets = new Insets(0, 0, 10, 0);
				bodyPanel.add(instructions, gbc_description);
			}
		}
		{
			JTextPane importantTextPane = new JTextPane();
			// Red 2-pixel frame with 5 pixels of padding inside it, to set the important notice
			// apart.
			LineBorder lineBorder = new LineBorder(Color.RED, 2, false);
			EmptyBorder emptyBorder = new EmptyBorder(5, 5, 5, 5);
			importantTextPane.setBorder(new CompoundBorder(lineBorder, emptyBorder));
			importantTextPane.setContentType("text/html");
			importantTextPane.setText(Messages.LBL_REGISTER_SECUPASS_IMPORTANT);
			importantTextPane.setOpaque(false);
			importantTextPane.setEditable(false);
			GridBagConstraints gbc_description = new GridBagConstraints();
			{
				gbc_description.gridx = 0;
				gbc_description.gridy = descriptionRow++;
				gbc_description.gridwidth = 2;
				gbc_description.fill = GridBagConstraints.HORIZONTAL;
				gbc_description.weightx = 100;
				gbc_description.weighty = 0;
				gbc_description.insets = new Insets(0, 0, 10, 0);
				bodyPanel.add(importantTextPane, gbc_description);
			}
		}
		
		// descriptionRow is 2 after the two post-increments, so the pre-increment puts the fields
		// in row 3 and leaves row 2 empty.
		int fieldRow = ++descriptionRow;
		{
			JPanel panel = new JPanel(new GridBagLayout());
			GridBagConstraints gbc_panel = new GridBagConstraints();
			{
				gbc_panel.gridy = fieldRow;
				gbc_panel.gridx = 0;
				gbc_panel.gridwidth = 2;
				gbc_panel.gridheight = 1;
				gbc_panel.fill = GridBagConstraints.BOTH;
				gbc_panel.weightx = 0;
				gbc_panel.weighty = 100;
				gbc_panel.insets = new Insets(0, 0, 0, 0);
				// A fixed 100x70 minimum and preferred size keep the card area from collapsing
				// when either card is shown.
				panel.setMinimumSize(new Dimension(100, 70));
				panel.setPreferredSize(new Dimension(100, 70));
				bodyPanel.add(panel, gbc_panel);
			}
			{
				int cardPanelRow = 0;
				cards = new JPanel();
				cards.setLayout(new CardLayout());
				cards.setMinimumSize(new Dimension(100, 70));
				cards.setPreferredSize(new Dimension(100, 70));
					{
						JPanel keysPanel = new JPanel(new GridBagLayout());
						keysPanel.setName(ControlIdUtil.createControlID("keysPanel", this));
						cards.add(keysPanel, CARD_PANEL_KEYS);
		
						int containerRow = 0;
					{
						JLabel lblPassphraseKey = new JLabel(Messages.LBL_SECUPASS_KEY);
						GridBagConstraints gbc_lblPassphrase = new GridBagConstraints();
						{
							gbc_lblPassphrase.gridy = containerRow;
							gbc_lblPassphrase.gridx = 0;
							gbc_lblPassphrase.gridwidth = 1;
							gbc_lblPassphrase.gridheight = 1;
							gbc_lblPassphrase.fill = GridBagConstraints.HORIZONTAL;
							gbc_lblPassphrase.weightx = 1;
							gbc_lblPassphrase.weighty = 0;
							gbc_lblPassphrase.insets = new Insets(0, 0, 5, 0);
							keysPanel.add(lblPassphraseKey, gbc_lblPassphrase);
						}
						// Both fields send confirmAction to this panel, so Enter in either one
						// starts actionPerformed.
						pwdSecuPassKey = new JPasswordField();
						pwdSecuPassKey.setName(ControlIdUtil.createControlID("PasswordFieldSecupassKey", this));
						pwdSecuPassKey.setActionCommand(confirmAction);
						pwdSecuPassKey.addActionListener(this);
						GridBagConstraints gbc_txtPassphrase = new GridBagConstraints();
						{
							gbc_txtPassphrase.gridy = containerRow;
							gbc_txtPassphrase.gridx = 1;
							gbc_txtPassphrase.gridwidth = 1;
							gbc_txtPassphrase.gridheight = 1;
							gbc_txtPassphrase.fill = GridBagConstraints.HORIZONTAL;
							gbc_txtPassphrase.weightx = 100;
							gbc_txtPassphrase.weighty = 0;
							gbc_txtPassphrase.insets = new Insets(0, 10, 5, 0);
							keysPanel.add(pwdSecuPassKey, gbc_txtPassphrase);
						}
					}
							
					// Moves the retype label and field to the second row of the keys card.
					containerRow++;
		
					{
						JLabel lblPassphraseKeyAgain = new JLabel(Messages.LBL_SECUPASS_KEY_RETYPE);
						GridBagConstraints gbc_lblPassphraseRetype = new GridBagConstraints();
						{
							gbc_lblPassphraseRetype.gridy = containerRow;
							gbc_lblPassphraseRetype.gridx = 0;
							gbc_lblPassphraseRetype.gridwidth = 1;
							gbc_lblPassphraseRetype.gridheight = 1;
							gbc_lblPassphraseRetype.fill = GridBagConstraints.HORIZONTAL;
							gbc_lblPassphraseRetype.weightx = 1;
							gbc_lblPassphraseRetype.weighty = 0;
							gbc_lblPassphraseRetype.insets = new Insets(0, 0, 10, 0);
							keysPanel.add(lblPassphraseKeyAgain, gbc_lblPassphraseRetype);
						}
						pwdRetypedSecuPassKey = new JPasswordField();
						pwdRetypedSecuPassKey.setName(ControlIdUtil.createControlID("RetypedPasswordFieldSecupassKey", this));
						pwdRetypedSecuPassKey.setActionCommand(confirmAction);
						pwdRetypedSecuPassKey.addActionListener(this);
						GridBagConstraints gbc_txtPassphraseRetype = new GridBagConstraints();
						{
							gbc_txtPassphraseRetype.gridy = containerRow;
							gbc_txtPassphraseRetype.gridx = 1;
							gbc_txtPassphraseRetype.gridwidth = 1;
							gbc_txtPassphraseRetype.gridheight = 1;
							gbc_txtPassphraseRetype.fill = GridBagConstraints.HORIZONTAL;
							gbc_txtPassphraseRetype.weightx = 100;
							gbc_txtPassphraseRetype.weighty = 0;
							gbc_txtPassphraseRetype.insets = new Insets(0, 10, 10, 0);
							keysPanel.add(pwdRetypedSecuPassKey, gbc_txtPassphraseRetype);
						}
					}
				}
					{
						// Added after the keys card; the next() call in switchToInProgressState
						// relies on this order.
						progressPanel = new ProgressIndicatorPanel();
						progressPanel.create();
						progressHandler = new ProgressIndicatorHandler(progressPanel);
						cards.add(progressPanel, CARD_PANEL_PROGRESS);
					}
				GridBagConstraints gbc_cards = new GridBagConstraints();
				{
					gbc_cards.gridy = cardPanelRow;
					gbc_cards.gridx = 0;
					gbc_cards.gridwidth = 1;
					gbc_cards.gridheight = 1;
					gbc_cards.fill = GridBagConstraints.HORIZONTAL;
					gbc_cards.weightx = 1;
					gbc_cards.weighty = 0;
					gbc_cards.insets = new Insets(10, 0, 0, 0);
					panel.add(cards, gbc_cards);
				}
			}
			{
				// Second row of the card area. With weighty 100 it takes the extra height below
				// the cards.
				int panelRow = 1;
				JPanel panel2 = new JPanel(new GridBagLayout());
				GridBagConstraints gbc_panel2 = new GridBagConstraints();
				{
					gbc_panel2.gridy = panelRow;
					gbc_panel2.gridx = 0;
					gbc_panel2.gridwidth = 1;
					gbc_panel2.gridheight = 1;
					gbc_panel2.fill = GridBagConstraints.BOTH;
					gbc_panel2.weightx = 1;
					gbc_panel2.weighty = 100;
					gbc_panel2.insets = new Insets(0, 0, 0, 0);
					panel.add(panel2, gbc_panel2);
				}
			}
		}
	}

	@Override
	public void destroy() {
	}
	
	/**
	 * Key generation runs on a separate pool thread while this thread polls once a second. The
	 * loop ends by registering the finished pair, by rethrowing a generation error, or when
	 * cancelled becomes true or a newer run has started.
	 */
	private void doRegister() throws Exception {
		registrationInProgress = true;
		// Captured before the generator starts so the results of this run can be told apart from
		// those of a later run.
		final int run = registrationRun;
		generationError = null;
		ThreadPool.INSTANCE.execute(() -> {
			final String secupass = String.valueOf(pwdSecuPassKey.getPassword());
			keyPairDTO = null;
			// A fresh salt for every attempt, so repeated runs with the same phrase produce
			// different inputs to key generation.
			String salt = HashUtil.generateSalt128BitBase64Encoded();
			try {
				KeyPairDTO generated = SecuPassUtil.generateKeyPairDTO(secupass, salt);
				if(run == registrationRun) {
					keyPairDTO = generated;
				}
			} catch(Exception e) {
				CryptoRuntimeException error = new CryptoRuntimeException("Failed to generate key pair!", e);
				if(run == registrationRun) {
					generationError = error;
				}
				// Rethrown on the pool thread after being recorded; the polling loop learns of the
				// failure only through generationError.
				throw error;
			}
		});
		// poll the background key generation until it is done or the user cancels
		do {
			// Read once into a local so the null check and the throw see the same value.
			CryptoRuntimeException error = generationError;
			if(error != null && run == registrationRun) {
				throw error;
			}
			boolean generationFinished = keyPairDTO != null;
			// If the confirmation dialog is open, registration is deferred and checked again on
			// the next pass.
			if(generationFinished && !cancelRequestPending && run == registrationRun) {
				registerKeyPair(keyPairDTO);
				return;
			}
			// Checks happen once a second, so registration starts up to about one second after
			// generation finishes.
			synchronized (this) {
				TimeUnit.SECONDS.sleep(1);
			}
		} while(!cancelled && run == registrationRun);
		log.warn("Keypair generation has been canceled");
	}
	
	/**
	 * Falls back to the alternative text when the delivery service reports outstanding pending
	 * encrypted deliveries.
	 */
	public String getSuccessText() {
		String successText = Messages.LBL_REGISTRATION_DONE;
		if(deliveryService ==  null) {
			deliveryService = client.getServiceInstance(IDeliveryService.class);
		}
		if(deliveryService.hasOutstandingPendingEncryptedDeliveries()) {
			successText = Messages.LBL_REGISTRATION_DONE_OUTSTANDING;
		}
		return successText;
	}
	
	public boolean isCancelled() {
		return cancelled;
	}
	
	/**
	 * Reflects the last validateInput call.
	 */
	public boolean isFormValid() {
		return formValid;
	}
	
	/**
	 * Runs on the polling pool thread. With forceReset, the existing pair is reset before the new
	 * one is registered. If either call throws, the exception reaches the catch in
	 * actionPerformed, and the ready state is never shown.
	 */
	private void registerKeyPair(KeyPairDTO pKeyPairDTO) throws Exception {
		SwingUtilities.invokeLater(() -> progressHandler.setCustomLabel(Messages.LBL_REGISTER_KEYPAIR));
		IAccountService accountService = client.getServiceInstance(IAccountService.class);
		if (forceReset) {
			IEncryptionService encryptionService = client.getServiceInstance(IEncryptionService.class);
			encryptionService.resetKeyPairOfLoggedInUser();
		}
		accountService.registerKeyPairForLoggedInUser(pKeyPairDTO);
		
		if(keepGeneratedSecuPass) {
			String secupass = String.valueOf(pwdSecuPassKey.getPassword());
			decryptPrivateKey(client, secupass);
		}
		// Cleared before the ready state is posted, so a cancel() arriving afterwards takes the
		// no-dialog path.
		registrationInProgress = false;
		SwingUtilities.invokeLater(this::switchToReadyState);
	}
	
	/**
	 * Clearing cancelled and incrementing registrationRun here, before actionPerformed starts the
	 * pool task, gives the new run a fresh loop and invalidates every older run.
	 */
	protected void switchToInProgressState() {
		((CardLayout)cards.getLayout()).next(cards);
		cards.repaint();
		progressHandler.startProgress(ProgressIndicatorHandler.ProgressMode.ACTIVATE_SECUPASS, true);
		cancelled = false;
		registrationRun++;
		ComponentStyleManager.getInstance().applyStyles(this);
	}
	
	/**
	 * Shows the keys card by name, so it works from either card.
	 */
	private void switchToNewState() {
		progressHandler.endProgress();
		((CardLayout)cards.getLayout()).show(cards, CARD_PANEL_KEYS);
		cards.repaint();
	}
	
	protected void switchToReadyState() {
		progressHandler.endProgress();
		showSuccessView();
	}
	
	/**
	 * formValid is reset to true and old errors are cleared first; validateSecuPassFields can then
	 * set it false, and that value is returned.
	 */
	@Override
	public boolean validateInput() {
		formValid = true;
		resetErrors();
		validateSecuPassFields();
		return formValid;
	}
	
}
