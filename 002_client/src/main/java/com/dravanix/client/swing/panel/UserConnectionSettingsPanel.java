/*
 * Swing panel for editing proxy and connection preferences: three exclusive radio buttons choose
 * the connection type, and a nested panel holds the manual-proxy address, port, optional
 * credentials and connection timeout, with an SSO checkbox below. The constructor only stores
 * state and builds listeners; createContent must run before any other method, because it creates
 * the widgets, loads the preferences into them with bindToWidgets and applies the enabled state.
 * Changes to a radio button, checkbox, text field or port spinner call setControlsEnabled and/or
 * updateOKButton, which toggles the owning dialog's OK button. readyToSave copies widget values
 * back into the same preferences object, and validateInput reports the first invalid manual-mode
 * field.
 */
package com.dravanix.client.swing.panel;

import com.dravanix.client.Messages;
import com.dravanix.client.connect.proxy.IUserConnectionSettings;
import com.dravanix.client.connect.proxy.ProxyType;
import com.dravanix.client.connect.proxy.UserConnectionSettings;
import com.dravanix.client.swing.crossplatform.CrossplatformUtil;
import com.dravanix.client.swing.dialog.AbstractBaseDialog;
import com.dravanix.client.swing.dialog.DisplayMessagesDialog;
import com.dravanix.client.swing.dialog.generic.MessageDialogType;
import com.dravanix.client.swing.event.RequestFocusListener;
import com.dravanix.client.swing.util.ControlIdUtil;
import com.dravanix.client.swing.util.ShareHelper;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JSeparator;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import lombok.extern.log4j.Log4j2;

import org.apache.commons.lang3.StringUtils;

/**
 * Panel whose widget fields stay null until createContent runs, so the binding, enabling and
 * validation methods all depend on that call.
 */
@Log4j2
public class UserConnectionSettingsPanel extends AbstractPanel {

	private static final int LABEL_HPADDING = 10;
	private static final int LABEL_VPADDING = 5;
	private static final int MANUAL_SETTINGS_LEFT_MARGIN = 25;
	/**
	 * Initial port in the spinner model; bindToWidgets replaces it with the stored port straight
	 * away.
	 */
	private static final int DEFAULT_PORT_VALUE = 8080;
	/**
	 * Port bounds shared by the spinner model, updateOKButton and validateInput.
	 */
	private static final int MIN_PORT_VALUE = 0;
	private static final int MAX_PORT_VALUE = 65535;

	/**
	 * Action commands given to the buttons; the listeners in this panel do not read them.
	 */
	private static final String RB_DIRECT_CONNECTION = "direct connection";
	private static final String RB_DETECT_AUTOMATICALLY = "detect automatically";
	private static final String RB_MANUAL_SETTINGS = "manual settings";
	private static final String CHK_USE_AUTHENTICATION = "use proxy authentication";
	private static final String CHK_ENABLE_SSO = "enable sso";

	private static final long serialVersionUID = -1255206652360363469L;

	/** The preferences that needs to be changed */
	private IUserConnectionSettings preferences;

	private JRadioButton rbDirectConnection;

	private JRadioButton rbDetectAutomatically;

	private JRadioButton rbManualSettings;

	/**
	 * Field widgets are only enabled in manual mode; username and password also need the
	 * authentication checkbox ticked.
	 */
	private JTextField txtServerAddress;

	private JSpinner spPortNumber;

	private JCheckBox chkUseAuthentication;

	private JTextField txtUsername;

	private JPasswordField txtPassword;

	private JCheckBox chkSsoEnabled;

	private JSpinner spConnectionTimeout;

	private JLabel lblServerAddress;

	private JLabel lblPortNumber;

	private JLabel lblUsername;

	private JLabel lblPassword;

	/**
	 * When true, every control except the SSO checkbox is disabled, the OK button stays off and
	 * readyToSave refuses to write.
	 */
	private boolean readonly;

	/**
	 * One listener shared by the radio buttons and both checkboxes; it refreshes the enabled state
	 * and the OK button.
	 */
	private ActionListener settingsActionListener;

	private FocusListener myFocusListener;

	/**
	 * Owning dialog; it supplies the key listener added to most inputs and the OK button that
	 * updateOKButton toggles.
	 */
	private AbstractBaseDialog dialog;



	/**
	 * A null preferences argument is replaced with a fresh UserConnectionSettings, so later
	 * methods can dereference it without checks.
	 */
	public UserConnectionSettingsPanel(AbstractBaseDialog dialog, IUserConnectionSettings preferences, boolean readonly) {
		super();
		this.dialog = dialog;
		this.preferences = preferences;
		this.readonly = readonly;
		// The listeners reach widget fields only when they fire, so it is fine to build them
		// before createContent creates the widgets.
		this.settingsActionListener = getSettingsActionListener();
		this.myFocusListener = getMyFocusListener();
		if (this.preferences == null) {
			log.info("Creating new preferences");
			this.preferences = new UserConnectionSettings();
		}
	}

	/**
	 * Puts the button in column 0 at row gridY, forwards the dialog's key handling, and registers
	 * the shared listener so switching the type refreshes the dependent controls.
	 */
	private void addRadioButton(JPanel panel, JRadioButton radioButton, int gridY) {
		panel.add(radioButton, ShareHelper.createGridBagConstraints(0, 0, gridY, 0.0, 0.0, GridBagConstraints.FIRST_LINE_START));
		radioButton.addKeyListener(dialog.getKeyListener());
		radioButton.addActionListener(settingsActionListener);
	}

	/**
	 * Get data from the Widgets and populate them on the UserConnectionSettings object.
	 *
	 * @param preferences
	 */
	private void bindFromWidgets(UserConnectionSettings preferences) {
		// If no radio button is selected, the type is left unchanged, while every other field is
		// still overwritten.
		if (preferences != null) {
			if (rbDirectConnection.isSelected()) {
				preferences.setType(ProxyType.DIRECT_CONNECTION);
			} else if (rbDetectAutomatically.isSelected()) {
				preferences.setType(ProxyType.DETECT_AUTOMATICALLY);
			} else if (rbManualSettings.isSelected()) {
				preferences.setType(ProxyType.MANUAL_SETTINGS);
			}
			preferences.setProxyAddress(txtServerAddress.getText());
			// The spinner model is built from ints, so its value is an Integer and the cast holds.
			preferences.setProxyPort((Integer) spPortNumber.getValue());
			preferences.setUseProxyAuthentication(chkUseAuthentication.isSelected());
			preferences.setProxyUsername(txtUsername.getText());
			preferences.setProxyPassword(txtPassword.getText());
			preferences.setSsoEnabled(chkSsoEnabled.isSelected());
			Integer timeout = (Integer) spConnectionTimeout.getValue();
			if (timeout != null) {
				preferences.setConnectionTimeout(timeout);
			}
			log.info("Binding settings to ui: {}", preferences);
		}
	}

	/**
	 * Get data from the UserConnectionSettings object and place onto the Widgets.
	 *
	 * @param preferences
	 */
	private void bindToWidgets(IUserConnectionSettings preferences) {
		// All three buttons are cleared first; an unmatched type hits the default branch and
		// leaves none selected.
		if (preferences != null) {
			log.info("Binding settings from ui: {}", preferences);
			rbDirectConnection.setSelected(false);
			rbDetectAutomatically.setSelected(false);
			rbManualSettings.setSelected(false);
			switch (preferences.getType()) {
				case DIRECT_CONNECTION:
					rbDirectConnection.setSelected(true);
					break;
				case DETECT_AUTOMATICALLY:
					rbDetectAutomatically.setSelected(true);
					break;
				case MANUAL_SETTINGS:
					rbManualSettings.setSelected(true);
					break;
				default:
					break;
			}
			txtServerAddress.setText(preferences.getProxyAddress());
			spPortNumber.setValue(preferences.getProxyPort());
			chkUseAuthentication.setSelected(preferences.isUseProxyAuthentication());
			txtUsername.setText(preferences.getProxyUsername());
			txtPassword.setText(preferences.getProxyPassword());
			chkSsoEnabled.setSelected(preferences.isSsoEnabled());
			// The stored timeout replaces the value the spinner model was created with, which was
			// its absolute value.
			Integer currentValue = preferences.getConnectionTimeout();
			spConnectionTimeout.setValue(currentValue);
		}
	}

	@Override
	public void createContent() {
		JPanel panel = new JPanel(new GridBagLayout());

		// RB_DIRECT_CONNECTION
		rbDirectConnection = new JRadioButton(Messages.LBL_PROXY_NO_PROXY);
		rbDirectConnection.setActionCommand(RB_DIRECT_CONNECTION);
		addRadioButton(panel, rbDirectConnection, 0);

		// RB_DETECT_AUTOMATICALLY
		rbDetectAutomatically = new JRadioButton(Messages.LBL_PROXY_DETECT_AUTOMATICALLY);
		rbDetectAutomatically.setActionCommand(RB_DETECT_AUTOMATICALLY);
		addRadioButton(panel, rbDetectAutomatically, 1);

		// RB_MANUAL_SETTINGS
		rbManualSettings = new JRadioButton(Messages.LBL_PROXY_MANUAL_SETTINGS);
		rbManualSettings.setActionCommand(RB_MANUAL_SETTINGS);
		addRadioButton(panel, rbManualSettings, 2);

		// Add radio buttons to group
		ButtonGroup g = new ButtonGroup();
		g.add(rbDirectConnection);
		g.add(rbDetectAutomatically);
		g.add(rbManualSettings);

		// Manual fields go in their own grid, indented by MANUAL_SETTINGS_LEFT_MARGIN so they read
		// as belonging to the manual option.
		JPanel manualSettingsPanel = new JPanel(new GridBagLayout());

		panel.add(
				manualSettingsPanel,
				ShareHelper.createGridBagConstraints(2, 0, 3, 1,
						1, new Insets(5, MANUAL_SETTINGS_LEFT_MARGIN, 0, 0)));
		createManualSettingsControls(manualSettingsPanel);
		// An empty label placed as layout filler below the manual settings.
		panel.add(
				new JLabel(),
				ShareHelper.createGridBagConstraints(2, 0, 4, 1, 1));
		GridBagConstraints separatorConstraints = ShareHelper.createGridBagConstraints(2, 0, 9, 1, 1);
		separatorConstraints.insets = new Insets(10, 0, 0, 0);
		panel.add(new JSeparator(), separatorConstraints);

		chkSsoEnabled = new JCheckBox(Messages.LBL_SSO_ENABLED);
		chkSsoEnabled.setName(ControlIdUtil.createControlID("checkSSOEnabled", this));
		chkSsoEnabled.setActionCommand(CHK_ENABLE_SSO);
		chkSsoEnabled.addKeyListener(dialog.getKeyListener());
		chkSsoEnabled.addActionListener(settingsActionListener);
		GridBagConstraints ssoConstraints = ShareHelper.createGridBagConstraints(2, 0, 10, 1, 1);
		ssoConstraints.insets = new Insets(15, 0, 0, 0);
		panel.add(chkSsoEnabled, ssoConstraints);
		// A second listener after the shared one: ticking the box shows an information dialog,
		// while unticking shows nothing.
		chkSsoEnabled.addActionListener(e -> {
			if (chkSsoEnabled.isSelected()) {
				DisplayMessagesDialog.showMessage(Messages.TITLE_SSO_ENABLED_WARNING,
						Messages.MSG_SSO_ENABLED_WARNING,
						MessageDialogType.INFORMATION);
			}
		});
		// SSO is only offered on Windows
		if (!CrossplatformUtil.isWindows()) {
			// setControlsEnabled never touches this checkbox, so off Windows it stays disabled for
			// the panel's life.
			chkSsoEnabled.setEnabled(false);
		}

		add(panel);
		bindToWidgets(preferences);
		setControlsEnabled();
	}

	/**
	 * Fills the nested manual-settings grid. Edits to the address text, the port value, or focus
	 * leaving the credential fields re-run updateOKButton.
	 */
	private void createManualSettingsControls(JPanel panel) {
		// Server Address
		lblServerAddress = new JLabel(Messages.LBL_PROXY_ADDRESS);
		lblServerAddress.setName(ControlIdUtil.createControlID("labelServerAddress", this));
		panel.add(
				lblServerAddress,
				ShareHelper.createGridBagConstraints(2, 0, 0, 1, 1)
		);

		txtServerAddress = new JTextField();
		txtServerAddress.addKeyListener(dialog.getKeyListener());
		panel.add(
				txtServerAddress,
				ShareHelper.createGridBagConstraints(2, 1, 0, 100, 1,
						new Insets(0, LABEL_HPADDING, LABEL_VPADDING, 0)));
		// Every insert, removal or attribute change in the address text re-checks the OK button,
		// so clearing the field in manual mode disables OK at once.
		txtServerAddress.getDocument().addDocumentListener(new DocumentListener() {

			@Override
			public void changedUpdate(DocumentEvent e) {
				updateOKButton();
			}

			@Override
			public void insertUpdate(DocumentEvent e) {
				updateOKButton();
			}

			@Override
			public void removeUpdate(DocumentEvent e) {
				updateOKButton();
			}
		});

		// Port
		lblPortNumber = new JLabel(Messages.LBL_PROXY_PORT);
		lblPortNumber.setName(ControlIdUtil.createControlID("labelPortAddress", this));
		panel.add(
				lblPortNumber,
				ShareHelper.createGridBagConstraints(2, 0, 6, 1, 1));

		// Port starts at 8080, range 0 to 65535, step 1.
		SpinnerNumberModel model = new SpinnerNumberModel(DEFAULT_PORT_VALUE, MIN_PORT_VALUE, MAX_PORT_VALUE, 1);
		spPortNumber = new JSpinner(model);
		spPortNumber.addChangeListener(e -> updateOKButton());
		// The pattern has no grouping separator, so 8080 shows as "8080" rather than "8,080".
		spPortNumber.setEditor(new JSpinner.NumberEditor(spPortNumber, "######"));
		((JSpinner.DefaultEditor) spPortNumber.getEditor())
		.getTextField().addKeyListener(dialog.getKeyListener());
		panel.add(
				spPortNumber,
				ShareHelper.createGridBagConstraints(0, 1, 6,
						100, 1, GridBagConstraints.LINE_START,
						new Insets(0, LABEL_HPADDING, LABEL_VPADDING, 0)));

		// Use authentication
		chkUseAuthentication = new JCheckBox(Messages.LBL_PROXY_USE_AUTHENTICATION);
		chkUseAuthentication.setActionCommand(CHK_USE_AUTHENTICATION);
		chkUseAuthentication.addKeyListener(dialog.getKeyListener());
		chkUseAuthentication.addActionListener(settingsActionListener);
		panel.add(
				chkUseAuthentication,
				ShareHelper.createGridBagConstraints(2, 0, 2, 100,
						1, GridBagConstraints.CENTER, new Insets(5, 0, 5, 0),
						GridBagConstraints.HORIZONTAL, 1));

		// Username
		lblUsername = new JLabel(Messages.LBL_PROXY_USERNAME);
		panel.add(
				lblUsername,
				ShareHelper.createGridBagConstraints(2, 0, 3, 1, 1));
		txtUsername = new JTextField();
		panel.add(
				txtUsername,
				ShareHelper.createGridBagConstraints(2, 1, 3, 100, 1,
						new Insets(0, LABEL_HPADDING, LABEL_VPADDING, 0)));
		txtUsername.addFocusListener(myFocusListener);
		txtUsername.addKeyListener(dialog.getKeyListener());

		// Password
		lblPassword = new JLabel(Messages.LBL_PROXY_PASSWORD);
		panel.add(
				lblPassword,
				ShareHelper.createGridBagConstraints(2, 0, 4, 1, 1));
		txtPassword = new JPasswordField();
		panel.add(
				txtPassword,
				ShareHelper.createGridBagConstraints(2, 1, 4, 100, 1,
						new Insets(0, LABEL_HPADDING, LABEL_VPADDING, 0)));
		txtPassword.addFocusListener(myFocusListener);
		txtPassword.addKeyListener(dialog.getKeyListener());

		JLabel connectionTimeoutLabel = new JLabel(Messages.LBL_CONNECTION_TIMEOUT);
		connectionTimeoutLabel.setName(ControlIdUtil.createControlID("connectionTimeoutLabel", this));
		panel.add(
				connectionTimeoutLabel,
				ShareHelper.createGridBagConstraints(2, 0, 7, 1, 1));

		// The absolute value is used, so a stored timeout of -60 starts the spinner at 60; the
		// model allows values from 30 upward in steps of 10.
		int currentTimeoutValue = Math.abs(preferences.getConnectionTimeout());
		SpinnerNumberModel timeoutModel = new SpinnerNumberModel(currentTimeoutValue, 30, Integer.MAX_VALUE, 10);
		spConnectionTimeout = new JSpinner(timeoutModel);
		// Eleven digit slots with no grouping, enough for any value the model permits.
		spConnectionTimeout.setEditor(new JSpinner.NumberEditor(spConnectionTimeout, "###########"));
		spConnectionTimeout.setName(ControlIdUtil.createControlID("connnectionTimeout", this));
		panel.add(
				spConnectionTimeout,
				ShareHelper.createGridBagConstraints(2, 1, 7,
						100, 1,
						new Insets(0, LABEL_HPADDING, LABEL_VPADDING, 0)));
	}

	@Override
	public void destroy() {
		//empty
	}

	/**
	 * Used on the username and password fields, so leaving either re-checks the OK button.
	 */
	private FocusListener getMyFocusListener() {
		return new FocusListener() {

			@Override
			public void focusGained(FocusEvent e) {
				// empty
			}

			@Override
			public void focusLost(FocusEvent e) {
				updateOKButton();
			}
		};
	}

	/**
	 * The constructor already replaced a null preferences value, so the usual result is the edited
	 * object itself; the fallback returns a new object without storing it.
	 */
	public IUserConnectionSettings getUserConnectionSettings() {
		if (preferences != null) {
			return preferences;
		}
		log.debug("No connection settings found, creating new one");
		return new UserConnectionSettings();
	}

	private ActionListener getSettingsActionListener() {
		return e -> {
			setControlsEnabled();
			updateOKButton();
		};
	}

	/**
	 * Ready to save settings?
	 *
	 * @return True if the save happened successfully and false otherwise.
	 */
	public boolean readyToSave() {
		if (readonly) {
			return false;
		}
		// Currently no validation is necessary. So, the dialog can be closed any
		// time
		bindFromWidgets((UserConnectionSettings) preferences);
		return true;
	}

	private void setControlsEnabled() {
		boolean editable = !readonly;
		// The flags cascade: editable, then manual, then authentication. For example, with an
		// editable panel, manual selected and authentication unticked, the address, port and
		// authentication checkbox are enabled, while username and password are disabled.
		boolean manualSettings = editable && rbManualSettings != null && rbManualSettings.isSelected();
		boolean useProxyAuth = editable && manualSettings && chkUseAuthentication != null && chkUseAuthentication.isSelected();

		// The null checks above only guard the flags; these calls dereference the widgets
		// directly, so createContent must have run.
		rbDirectConnection.setEnabled(editable);
		rbDirectConnection.addAncestorListener(new RequestFocusListener());

		rbDetectAutomatically.setEnabled(editable);

		rbManualSettings.setEnabled(editable);

		txtServerAddress.setEnabled(manualSettings);
		lblServerAddress.setEnabled(manualSettings);

		spPortNumber.setEnabled(manualSettings);
		lblPortNumber.setEnabled(manualSettings);

		chkUseAuthentication.setEnabled(manualSettings);

		txtUsername.setEnabled(useProxyAuth);
		lblUsername.setEnabled(useProxyAuth);

		txtPassword.setEnabled(useProxyAuth);
		lblPassword.setEnabled(useProxyAuth);
	}

	/**
	 * In manual mode OK needs a non-empty address, a port from 0 to 65535 and, if authentication
	 * is ticked, a non-empty username. Example: address "proxy", port 8080, authentication ticked,
	 * empty username gives a disabled OK. Other modes enable OK unless the panel is read-only.
	 */
	public void updateOKButton() {
		// Set OK button enabled to true if the values are valid.
		boolean enableOK = !readonly;

		if (enableOK) {
			if (rbManualSettings.isSelected()) {
				// check server address
				enableOK = StringUtils.isNotEmpty(txtServerAddress.getText());

				if (enableOK) {
					// check port
					int enteredPort = Integer.MIN_VALUE; // an impossible port number
					try {
						// The Object is cast straight to int, which requires an Integer value; any
						// other type lands in the catch.
						enteredPort = (int) spPortNumber.getValue();
					} catch (ClassCastException e) {
						enableOK = false;
					}
					enableOK = enableOK && enteredPort >= MIN_PORT_VALUE &&
							enteredPort <= MAX_PORT_VALUE;
				}

				// check useProxyAuthentication
				if (enableOK && chkUseAuthentication.isSelected()) {
					// check Username
					enableOK = StringUtils.isNotEmpty(txtUsername.getText());
				}
			}
		}

		dialog.getBtnOkButton().setEnabled(enableOK);
	}

	@Override
	public boolean validateInput() {
		if (rbManualSettings.isSelected()) {
			if (StringUtils.isEmpty(txtServerAddress.getText())) {
				showError(txtServerAddress, Messages.MSG_PROXY_SERVER_EMPTY);
				return false;
			}
			// validate port
			try {
				int port = (int) spPortNumber.getValue();
				if (port < MIN_PORT_VALUE || port > MAX_PORT_VALUE) {
					showError(spPortNumber, String.format(Messages.MSG_PROXY_INCORRECT_PORT,
							MIN_PORT_VALUE, MAX_PORT_VALUE));
					return false;
				}
			} catch (Exception e) {
				log.warn("Error during port validation", e);
			}
			// check connection timeout
			try {
				int timeout = (int) spConnectionTimeout.getValue();
				// Timeouts outside 0 to 2147483 are rejected, and the message is formatted with
				// the same two bounds.
				if (timeout < 0 || timeout > 2147483) {
					showError(spConnectionTimeout,
							String.format(Messages.MSG_INCORRECT_CONNECTION_TIMEOUT, 0, 2147483));
					return false;
				}
			} catch (Exception e) {
				log.warn("Error during connection timeout validation", e);
			}
			// The username is required only when authentication is ticked; the password is never
			// checked.
			if (chkUseAuthentication.isSelected() && StringUtils.isEmpty(txtUsername.getText())) {
				showError(txtUsername, Messages.MSG_PROXY_USERNAME_EMPTY);
				return false;
			}
		}
		return true;
	}

}
