/*
 * Lets the user change the SecuPass key: the old key and a new key typed twice are validated, then
 * the change runs on a SwingWorker while client events drive a progress indicator. Enter in any of
 * the three fields calls actionPerformed, which runs validateInput, disables the fields and starts
 * the worker. The worker calls changeSecuPass and then resetSecuPassKey on the encryption handler.
 * It hands the outcome back to the event thread through switchToFinishedState or
 * switchToErrorState, which set status. Listeners registered in initPanel feed the step total and
 * per-step completion into totalDescriptors, descriptorsProcessed and progressHandler, which
 * exists only after createBodyContent has run.
 */
package com.dravanix.client.swing.panel;

import com.dravanix.client.IClientContext;
import com.dravanix.client.Messages;
import com.dravanix.client.event.AbstractClientEventListener;
import com.dravanix.client.event.IDefaultClientEvent;
import com.dravanix.client.event.impl.ClientEventChangeSecuPassFailed;
import com.dravanix.client.event.impl.ClientEventChangeSecuPassProgressComplete;
import com.dravanix.client.event.impl.ClientEventChangeSecuPassTotal;
import com.dravanix.client.swing.DRAVANIXClient;
import com.dravanix.client.swing.dialog.ExceptionDialog;
import com.dravanix.client.swing.progress.ProgressIndicatorHandler;
import com.dravanix.client.swing.util.ControlIdUtil;
import com.dravanix.service.encryption.EncryptionCompositeImpl;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

import lombok.extern.log4j.Log4j2;

import org.apache.commons.lang3.StringUtils;

@Log4j2
public class ChangePasswordPanel extends AbstractSecuPassPanel {

	/**
	 * Lifecycle reported by getStatus. It starts as PENDING, becomes IN_PROGRESS when a valid form
	 * is submitted, then ends as FINISHED or ERROR. After ERROR, a new submit sets IN_PROGRESS
	 * again.
	 */
	public enum CHANGEPASSWORDSTATUS {
		PENDING, IN_PROGRESS, ERROR, FINISHED
	}

	/**
	 * Serial version UID.
	 */
	private static final long serialVersionUID = -9139830330962123137L;

	/**
	 * Action command given to all three password fields. actionPerformed does not read it, so
	 * Enter in any field submits the form.
	 */
	public static final String EVENT_OK = "ok";

	private CHANGEPASSWORDSTATUS status = CHANGEPASSWORDSTATUS.PENDING;

	private JPasswordField pwdOldSecuPassKey;

	private JPanel controlPanel;
	private ProgressIndicatorPanel progressPanel;
	private ProgressIndicatorHandler progressHandler;
	private DRAVANIXClient caller;
	private EncryptionCompositeImpl encryptionHandler;
	
	/**
	 * Number of progress steps announced by the total event. Each complete event increments
	 * descriptorsProcessed, and steps beyond this number switch the indicator to its processing
	 * stage instead of advancing it.
	 */
	private int totalDescriptors = 0;
	private int descriptorsProcessed = 0;
	
	private boolean forceStop = false;
	
	/**
	 * initPanel runs here, before the body is built, so the listeners it registers call into
	 * progressHandler, which createBodyContent assigns later.
	 */
	protected ChangePasswordPanel(DRAVANIXClient caller, IClientContext client) {
		super(client);
		this.caller = caller;
		initPanel();
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		// Validation runs on the event thread before the fields are disabled. A failed check only
		// shows its error, and no worker is started.
		if (validateInput()) {
			switchToInProgressState();
			new SwingWorker<Object, Object>() {

				@Override
				protected Object doInBackground() throws Exception {
					try {
						// The new key is applied only after the old one passed validateInput. The
						// handler's key is then reset, and only after that is the success view
						// shown on the event thread.
						encryptionHandler.changeSecuPass(
								String.valueOf(pwdOldSecuPassKey.getPassword()),
								String.valueOf(pwdSecuPassKey.getPassword())
						);
						encryptionHandler.resetSecuPassKey();
						// The state switch is queued with invokeLater because Swing components
						// must be changed on the event thread, not on the worker thread.
						SwingUtilities.invokeLater(ChangePasswordPanel.this::switchToFinishedState);
					} catch (Exception ex) {
						// The fields are enabled again so the input can be corrected and retried.
						// Failures are reported only while forceStop is unset. Otherwise the
						// exception is dropped without a dialog or a log entry.
						SwingUtilities.invokeLater(ChangePasswordPanel.this::switchToErrorState);
						if (!forceStop) {
							SwingUtilities.invokeLater(() -> ExceptionDialog.showExceptionDialog(ex, client));
							log.error("Can net set new password", ex);
						}
					}
					return null;
				}
			}.execute();
		}
	}
	
	/**
	 * Grid layout driven by a row counter. Column 0 holds labels with no horizontal weight, column
	 * 1 holds the fields with weightx 100 so they take the spare width, and full-width rows span
	 * both columns. Rows run: 0 text, 1 old key, 2 new key, 3 retyped key, 4 progress, 5 filler.
	 */
	@Override
	protected void createBodyContent(JPanel bodyPanel) {
		// Body panel
		bodyPanel.setLayout(new GridBagLayout());
		bodyPanel.setName(ControlIdUtil.createControlID("PanelBody", this.getClass()));

		// Current row
		int row = 0;
		
		// ---
		// Informative text
		JTextPane paneText = new JTextPane();
		paneText.setName(ControlIdUtil.createControlID("PaneInstructionsChangePwd", this));
		// Transparent and read-only, so the instructions appear as plain text on the panel
		// background.
		paneText.setOpaque(false);
		paneText.setEditable(false);
		paneText.setText(Messages.MSG_CHANGE_SECUPASS);

		GridBagConstraints gbcText = new GridBagConstraints();
		gbcText.gridy = row;
		gbcText.gridx = 0;
		gbcText.gridwidth = 2;
		gbcText.gridheight = 1;
		gbcText.fill = GridBagConstraints.HORIZONTAL;
		gbcText.anchor = GridBagConstraints.WEST;
		gbcText.weightx = 100.0d;
		gbcText.weighty = 0.0d;
		gbcText.insets = new Insets(10, 10, 10, 10);
		bodyPanel.add(paneText, gbcText);
		
		row++;
		
		// ---
		// Old password label
		JLabel lblCurrentPwd = new JLabel(Messages.LBL_SECUPASS_KEY_OLD);
		lblCurrentPwd.setName(ControlIdUtil.createControlID("LabelPwd", this));

		GridBagConstraints gbcLblPwd = new GridBagConstraints();
		gbcLblPwd.gridy = row;
		gbcLblPwd.gridx = 0;
		gbcLblPwd.gridwidth = 1;
		gbcLblPwd.gridheight = 1;
		gbcLblPwd.fill = GridBagConstraints.NONE;
		gbcLblPwd.anchor = GridBagConstraints.WEST;
		gbcLblPwd.weightx = 0.0d;
		gbcLblPwd.weighty = 0.0d;
		gbcLblPwd.insets = new Insets(0, 10, 0, 0);
		bodyPanel.add(lblCurrentPwd, gbcLblPwd);

		// Old password field
		pwdOldSecuPassKey = new JPasswordField();
		pwdOldSecuPassKey.setName(ControlIdUtil.createControlID("PasswordOldField", this));
		pwdOldSecuPassKey.setActionCommand(EVENT_OK);
		pwdOldSecuPassKey.addActionListener(this);

		GridBagConstraints gbcOldPwd = new GridBagConstraints();
		gbcOldPwd.gridy = row;
		gbcOldPwd.gridx = 1;
		gbcOldPwd.gridwidth = 1;
		gbcOldPwd.gridheight = 1;
		gbcOldPwd.fill = GridBagConstraints.HORIZONTAL;
		gbcOldPwd.weightx = 100.0d;
		gbcOldPwd.weighty = 0.0d;
		gbcOldPwd.insets = new Insets(10, 10, 10, 10);
		bodyPanel.add(pwdOldSecuPassKey, gbcOldPwd);

		row++;
		
		// ---
		// SecuPass key
		JLabel lblPwdSecuPass = new JLabel(Messages.LBL_SECUPASS_KEY);
		lblPwdSecuPass.setName(ControlIdUtil.createControlID("LabelPwdSecuPass", this));

		GridBagConstraints gbcLblPwdSecuPass = new GridBagConstraints();
		gbcLblPwdSecuPass.gridy = row;
		gbcLblPwdSecuPass.gridx = 0;
		gbcLblPwdSecuPass.gridwidth = 1;
		gbcLblPwdSecuPass.gridheight = 1;
		gbcLblPwdSecuPass.fill = GridBagConstraints.NONE;
		gbcLblPwdSecuPass.anchor = GridBagConstraints.WEST;
		gbcLblPwdSecuPass.weightx = 0.0d;
		gbcLblPwdSecuPass.weighty = 0.0d;
		gbcLblPwdSecuPass.insets = new Insets(0, 10, 0, 0);
		bodyPanel.add(lblPwdSecuPass, gbcLblPwdSecuPass);

		// SecuPass key field
		pwdSecuPassKey = new JPasswordField();
		pwdSecuPassKey.setName("FieldPwdSecuPassKey");
		pwdSecuPassKey.setActionCommand(EVENT_OK);
		pwdSecuPassKey.addActionListener(this);

		GridBagConstraints gbcPwdSecuPassKey = new GridBagConstraints();
		gbcPwdSecuPassKey.gridy = row;
		gbcPwdSecuPassKey.gridx = 1;
		gbcPwdSecuPassKey.gridwidth = 1;
		gbcPwdSecuPassKey.gridheight = 1;
		gbcPwdSecuPassKey.fill = GridBagConstraints.HORIZONTAL;
		gbcPwdSecuPassKey.weightx = 100.0d;
		gbcPwdSecuPassKey.weighty = 0.0d;
		gbcPwdSecuPassKey.insets = new Insets(0, 10, 10, 10);
		bodyPanel.add(pwdSecuPassKey, gbcPwdSecuPassKey);

		
		row++;
		
		// ---
		// Re-type password label
		JLabel lblPwdRetype = new JLabel(Messages.LBL_SECUPASS_KEY_RETYPE);

		GridBagConstraints gbcLblPwdRetype = new GridBagConstraints();
		gbcLblPwdRetype.gridy = row;
		gbcLblPwdRetype.gridx = 0;
		gbcLblPwdRetype.gridwidth = 1;
		gbcLblPwdRetype.gridheight = 1;
		gbcLblPwdRetype.fill = GridBagConstraints.NONE;
		gbcLblPwdRetype.anchor = GridBagConstraints.WEST;
		gbcLblPwdRetype.weightx = 0.0d;
		gbcLblPwdRetype.weighty = 0.0d;
		gbcLblPwdRetype.insets = new Insets(0, 10, 0, 0);
		bodyPanel.add(lblPwdRetype, gbcLblPwdRetype);

		// Re-type password field
		pwdRetypedSecuPassKey = new JPasswordField();
		pwdRetypedSecuPassKey.setName(ControlIdUtil.createControlID("PasswordRetypedField", this));
		pwdRetypedSecuPassKey.setActionCommand(EVENT_OK);
		pwdRetypedSecuPassKey.addActionListener(this);

		GridBagConstraints gbcPwdRetype = new GridBagConstraints();
		gbcPwdRetype.gridy = row;
		gbcPwdRetype.gridx = 1;
		gbcPwdRetype.gridwidth = 1;
		gbcPwdRetype.gridheight = 1;
		gbcPwdRetype.fill = GridBagConstraints.HORIZONTAL;
		gbcPwdRetype.weightx = 100.0d;
		gbcPwdRetype.weighty = 0.0d;
		gbcPwdRetype.insets = new Insets(0, 10, 10, 10);
		bodyPanel.add(pwdRetypedSecuPassKey, gbcPwdRetype);

		
		row++;
		
		// ---
		// Control panel, changes towards completion-indicator during
		// operation.
		controlPanel = new JPanel();
		controlPanel.setName(ControlIdUtil.createControlID("PanelControl", this.getClass()));
		controlPanel.setLayout(new GridBagLayout());

		GridBagConstraints gbcCtrlPanel = new GridBagConstraints();
		gbcCtrlPanel.gridy = row;
		gbcCtrlPanel.gridx = 0;
		gbcCtrlPanel.gridwidth = 2;
		gbcCtrlPanel.gridheight = 1;
		gbcCtrlPanel.fill = GridBagConstraints.HORIZONTAL;
		gbcCtrlPanel.weightx = 100.0d;
		gbcCtrlPanel.weighty = 0.0d;
		gbcCtrlPanel.insets = new Insets(0, 10, 10, 10);
		controlPanel.setOpaque(false);
		bodyPanel.add(controlPanel, gbcCtrlPanel);

		// Progress indicator panel for progress operation, in-progress
		// component
		progressPanel = new ProgressIndicatorPanel();
		progressPanel.setName(ControlIdUtil.createControlID("ProgressIndicatorPanel", this));
		progressPanel.create();
		progressPanel.setOpaque(false);
		
		GridBagConstraints gbcProgress = new GridBagConstraints();
		gbcProgress.gridy = 0;
		gbcProgress.gridx = 0;
		gbcProgress.gridwidth = 1;
		gbcProgress.gridheight = 1;
		gbcProgress.fill = GridBagConstraints.BOTH;
		gbcProgress.weightx = 1.0d;
		gbcProgress.weighty = 1.0d;
		gbcProgress.insets = new Insets(0, 0, 0, 0);
		controlPanel.add(progressPanel, gbcProgress);

		// The handler is created only here, so setTotalDescriptors and the state switches need the
		// body to have been built first.
		progressHandler = new ProgressIndicatorHandler(progressPanel);
		
		row++;
		
		// ---
		// Helper to make everything tight
		JPanel panelHelper = new JPanel();
		panelHelper.setName(ControlIdUtil.createControlID("PwdPaddingPanel", this));
		
		GridBagConstraints gbcHelper = new GridBagConstraints();
		gbcHelper.gridwidth = 2;
		gbcHelper.gridx = 0;
		gbcHelper.gridy = row;
		gbcHelper.fill = GridBagConstraints.BOTH;
		gbcHelper.weightx = 100.0d;
		// The filler takes all vertical weight, so the rows above keep their preferred heights and
		// stay at the top.
		gbcHelper.weighty = 100.0d;
		panelHelper.setOpaque(false);
		
		bodyPanel.add(panelHelper, gbcHelper);
	}
	
	@Override
	public void destroy() {
	}
	
	public CHANGEPASSWORDSTATUS getStatus() {
		return status;
	}
	
	/**
	 * Sets formValid to true so that validateSecuPassFields is not skipped before the first
	 * validateInput. It also turns on the success view, whose heading and text
	 * switchToFinishedState shows, and fetches the encryption handler the worker uses.
	 */
	private void initPanel() {
		// We are valid by default
		formValid = true;
		// Show custom views
		setCreateHeader(false);
		setCreateBodyMargins(false);
		setCreateSuccessView(true);
		setSuccessHeading(Messages.LBL_SECUPASS_KEY_CHANGE_DONE_HEADER);
		setSuccessText(Messages.LBL_SECUPASS_KEY_CHANGE_DONE);
		
		// Get handle to encryption handler
		encryptionHandler = client.getServiceInstance(EncryptionCompositeImpl.class);
		
		// Register listener for password-change-fail-event
		client.getPublisher().registerListener(new AbstractClientEventListener() {

			@Override
			public Class<? extends IDefaultClientEvent>[] getEventTypes() {
				@SuppressWarnings("unchecked")
				Class<? extends IDefaultClientEvent>[] list = new Class[] {
					ClientEventChangeSecuPassFailed.class
				};
				
				return list;
			}

			@Override
			public void onEventFired(IDefaultClientEvent clientEvent) {
			}
		});

		// Register to single progress complete-event
		client.getPublisher().registerListener(new AbstractClientEventListener() {

			@Override
			public Class<? extends IDefaultClientEvent>[] getEventTypes() {
				@SuppressWarnings("unchecked")
				Class<? extends IDefaultClientEvent>[] list = new Class[] {
					ClientEventChangeSecuPassProgressComplete.class
				};
				
				return list;
			}

			@Override
			public void onEventFired(IDefaultClientEvent clientEvent) {
				// Each completed step advances the indicator by one, or moves it to the processing
				// stage once the announced total is used up.
				updateProgressbarValue();
			}
		});

		// Register for change-total event
		client.getPublisher().registerListener(new AbstractClientEventListener() {

			@Override
			public Class<? extends IDefaultClientEvent>[] getEventTypes() {
				@SuppressWarnings("unchecked")
				Class<? extends IDefaultClientEvent>[] list = new Class[] {
					ClientEventChangeSecuPassTotal.class
				};
				return list;
			}

			@Override
			public void onEventFired(IDefaultClientEvent clientEvent) {
				// The total event carries the number of steps, which replaces the indicator's
				// total through setTotalDescriptors.
				setTotalDescriptors(((ClientEventChangeSecuPassTotal) clientEvent).getProgressTotal());
			}
			
		});


	}
	
	public void setTotalDescriptors(int totalDescriptors) {
		this.totalDescriptors = totalDescriptors;
		progressHandler.updateProgressTotal(totalDescriptors);
	}
	
	/**
	 * Called on the event thread after a successful change.
	 */
	protected void switchToFinishedState() {
		// The fields are left disabled after success; only switchToErrorState enables them again.
		status = CHANGEPASSWORDSTATUS.FINISHED;
		progressHandler.endProgress();
		showSuccessView();
	}

	/**
	 * Called on the event thread after a failed change. Undoes switchToInProgressState.
	 */
	protected void switchToErrorState() {
		status = CHANGEPASSWORDSTATUS.ERROR;
		pwdOldSecuPassKey.setEnabled(true);
		pwdRetypedSecuPassKey.setEnabled(true);
		pwdSecuPassKey.setEnabled(true);
		progressHandler.endProgress();
	}
	
	protected void switchToInProgressState() {
		status = CHANGEPASSWORDSTATUS.IN_PROGRESS;
		// The worker reads the keys from these fields while it runs, so they are disabled to stop
		// the user from editing them during the change.
		pwdOldSecuPassKey.setEnabled(false);
		pwdRetypedSecuPassKey.setEnabled(false);
		pwdSecuPassKey.setEnabled(false);
		progressHandler.startProgress(ProgressIndicatorHandler.ProgressMode.CHANGE_SECUPASS, true);
	}
	
	/**
	 * Example with a total of 3: the first three complete events each advance the indicator by 1,
	 * and a fourth sets the PROCESSING stage. If no total event arrived, totalDescriptors stays 0
	 * and the first event already sets that stage.
	 */
	private void updateProgressbarValue() {
		descriptorsProcessed++;
		if (descriptorsProcessed <= totalDescriptors) {
			progressHandler.updateProgress(1L);
		} else {
			progressHandler.setStage(ProgressIndicatorHandler.ProgressStage.PROCESSING);
		}
	}

	@Override
	public boolean validateInput() {
		// formValid and the error highlights from the last attempt are reset before checking, so
		// each submit starts from a clean form.
		formValid = true;
		resetErrors();

		String oldSecuPassKey = new String(pwdOldSecuPassKey.getPassword());

		// The checks are exclusive and stop at the first failure, and validateSecuPassFields then
		// returns at once, so at most one error popup appears per submit. A pending transfer is
		// reported against the whole panel. When caller is null, this check is skipped.
		if (caller != null && caller.isTransferInProgress()) {
			formValid = false;
			showError(this, Messages.MSG_PENDING_TRANSFER);
		}
		else if (StringUtils.isEmpty(oldSecuPassKey)) {
            formValid = false;
			showError(pwdOldSecuPassKey, Messages.LBL_PASSWORD_MISSING);
		}
		else if (!validateSecuPassKeyForLoggedInUser(client, oldSecuPassKey)) {
            formValid = false;
			showError(pwdOldSecuPassKey, Messages.LBL_SECUPASS_KEY_WRONG);
		}

		// Validate SecuPass-inputs
		validateSecuPassFields();

		log.debug("Change password form is valid: {}", formValid);
		
		return formValid;
	}
}
