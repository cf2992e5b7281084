/*
 * Runs the login dialog: a card panel that first shows a form for server, username, password and a
 * "save settings" box, and later a loading spinner. Saved connection definitions fill the editable
 * server combo, and picking one copies its username, password and checkbox state into the form.
 * The expected order is constructor, then beforeContentCreated (loads preferences),
 * createDialogBody (builds widgets) and onContentCreated (binds saved data). On OK, the typed
 * values become a new ConnectionSettings placed first in the shared preferences list.
 * saveConnection persists that list, and loadCacheAndIndicateOnScreen swaps in the spinner card
 * while shares are fetched.
 */
package com.dravanix.client.swing.dialog.connection;

import com.dravanix.client.ClientContextImpl;
import com.dravanix.client.IClientContext;
import com.dravanix.client.Messages;
import com.dravanix.client.cache.IServiceWrapper;
import com.dravanix.client.connect.proxy.IProxyResolver;
import com.dravanix.client.connect.proxy.IUserConnectionSettings;
import com.dravanix.client.swing.cache.ServiceWrapper;
import com.dravanix.client.swing.crossplatform.CrossplatformUtil;
import com.dravanix.client.swing.dialog.AbstractBaseDialog;
import com.dravanix.client.swing.dialog.ClientSettingsDialog;
import com.dravanix.client.swing.icon.FontAwesomeUtil;
import com.dravanix.client.swing.style.ComponentStyleManager;
import com.dravanix.client.swing.ui.IconProvider;
import com.dravanix.client.swing.util.ControlIdUtil;
import com.dravanix.client.swing.util.SettingsUtil;
import com.dravanix.client.swing.util.ShareHelper;
import com.dravanix.config.manager.IConfigManager;
import com.dravanix.service.IAccountService;
import com.dravanix.service.IShareService;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;
import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.LinkedList;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import jiconfont.icons.font_awesome.FontAwesome;
import jiconfont.swing.IconFontSwing;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;
import lombok.extern.log4j.Log4j2;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

@Log4j2
public class ConnectionDialog extends AbstractBaseDialog {
	
	private static final long serialVersionUID = 4267198910016294411L;

	/**
	 * Card names: createDialogBody registers the two panels under these keys and
	 * loadCacheAndIndicateOnScreen shows one by key, so both places must use the same strings.
	 */
	private static final String LOGIN_PANEL = "login_panel";
	
	private static final String LOADING_PANEL = "loading_panel";
	
	/**
	 * Values for dialogMode, which createDialogBody reads to choose the OK button label, header
	 * text and title.
	 */
	private static final int DIALOG_MODE_LOGIN = 0;

	private static final int DIALOG_MODE_LOAD_PRIVATE_KEY = 1;

	private static final String HTTPS = "https://";

	private static final String HTTP = "http://";

    private static final String DEFAULT_SERVER_PREFIX = HTTPS; 
	
    private JComboBox<ConnectionSettings> cmbServer;
	
	private JTextField txtUsername;
	
	private JPasswordField txtPassword;

	private JPanel connectionDialogCards;

	@Getter
	private String serviceUrl = DEFAULT_SERVER_PREFIX;
	
	/**
	 * Set by bindFromWidgets and returned by getConnectionSettings; stays null until some server
	 * entry has parsed as a URL.
	 */
	private ConnectionSettings selectedConnectionSettings;

	/**
	 * When true and saved connections exist, bindToWidgets locks the server combo and username
	 * field.
	 */
	private boolean disableControls;
	
	/**
	 * When true and a client is set, validateInput also asks the account service whether the typed
	 * password is correct.
	 */
	private boolean checkPasswordForLoggedInUser;

	private int dialogMode;

	private IConfigManager configManager;

	private IProxyResolver proxyResolver;

	@Getter
	@Setter
	private IUserConnectionSettings userConnectionSettings;

	@Setter
	private IClientContext client;

	private JCheckBox chkSaveSettings;

	private JButton btnUserConnectionSettings;

	/**
	 * Loaded in beforeContentCreated; its connection list is what combo indices are looked up in,
	 * so combo positions and list positions are kept in step.
	 */
	private ConnectionPreferences preferences;

	/**
	 * Created once in initDialog, so the same listener instance is attached to every field.
	 */
	private FocusListener myFocusListener;

	private WindowFocusListener myWindowFocusListener;
	
	/**
	 * On connection dialog creation, a proxy resolver will be passed too.
	 * @param serviceUrl
	 * @param configManager 
	 * @param resolver 
	 * @param parent
	 */
	public ConnectionDialog(final String serviceUrl, final IConfigManager configManager, final IProxyResolver resolver, final Component parent) {
		super(parent);
		// The server URL, config manager and resolver are stored before any widget exists; widgets
		// are built later by the base dialog.
		initDialog(serviceUrl, configManager, resolver);
	}

    public ConnectionDialog(final String serviceUrl, final IConfigManager configManager, final IProxyResolver resolver) {
        super();
        initDialog(serviceUrl, configManager, resolver);
    }
    
	@Override
	public void beforeContentCreated() {
		super.beforeContentCreated();
		// Every combo listener and binding method reads this field, so it must be loaded before
		// the user can interact with the dialog.
		preferences = SettingsUtil.loadConnectionPreferences(configManager);
	}

	private void bindFromWidgets(final ConnectionPreferences preferences) {
		try {
			final Object serverObject = cmbServer.getEditor().getItem();
			String serverUrl = serverObject.toString();
			URL url = null;
			
			// server 
			if (serverObject instanceof ConnectionSettings) {
				url = ((ConnectionSettings) serverObject).getServerAddress();
			} else {
				// Only the text before the first space is used, and the default scheme is added
				// when missing. If what remains is not a valid URL, the catch below applies.
				if (serverUrl.contains(" ")) {
					serverUrl = serverUrl.substring(0, serverUrl.indexOf(" "));
				}
				if (!serverUrl.startsWith(HTTPS) && !serverUrl.startsWith(HTTP)) {
					serverUrl = DEFAULT_SERVER_PREFIX + serverUrl;
				} 
				
				url = new URL(serverUrl);
			}
			if (url != null) {
				final List<ConnectionSettings> definitions = preferences
						.getConnectionDefinitions();

				// the entered connection is put on top of the known definitions
				final ConnectionSettings connectionSettings = new ConnectionSettings(
						url, null, null, false);
				
				// Only the username is trimmed; the password is stored exactly as typed.
				connectionSettings.setUsername(StringUtils.trim(txtUsername.getText()));
				connectionSettings.setPassword(txtPassword.getText());
				connectionSettings.setRememberPassword(chkSaveSettings.isSelected());
				// Index 0 is what saveConnection records as the last used connection, so the new
				// entry must go at the front.
				definitions.add(0, connectionSettings);
			
				// mark as selected
				selectedConnectionSettings = connectionSettings;
			}
		} catch (final MalformedURLException e) {
			log.warn("Failed to init a connection definition", e);
		}
	}

	private void bindToUsernameAndPasswordAndCheckboxWidgets(final ConnectionSettings connectionSettings) {
		txtUsername.setText(connectionSettings.getUsername());
		txtPassword.setText(connectionSettings.getPassword());
		chkSaveSettings.setSelected(connectionSettings.isRememberPassword());
	}

	/**
	 * Removes the entry from both the combo and the preferences list so that indices in one still
	 * match the other.
	 */
	public void removeConnectionSetting(final ConnectionSettings connSetting) {
		cmbServer.removeItem(connSetting);
		preferences.getConnectionDefinitions().remove(connSetting);
	}

	private void bindToWidgets() {
		// The combo is filled from this list, while selectConnectionDefinition looks indices up in
		// the preferences list.
		final List<ConnectionSettings> lastConnections = SettingsUtil.loadLastConnections(configManager);
		
		if (CollectionUtils.isEmpty(lastConnections)) {
			try {
				// With no history, the constructor's service URL (or the bare default scheme)
				// becomes the single combo entry.
				cmbServer.addItem(new ConnectionSettings(new URL(serviceUrl), null, null, false));
			} catch (final MalformedURLException e) {
				log.warn("the given service URL {} could not be set as server URL for the client", serviceUrl);
			}
			
			cmbServer.requestFocus();
		} else {
			setServerDropDown(lastConnections);
			if (disableControls) {
				cmbServer.setEnabled(false);
				txtUsername.setEnabled(false);	
			}
			
			// Stored index of the last used entry; selectConnectionDefinition ignores -1 and
			// indices past the end of the list.
			final int latestIndex = SettingsUtil.loadLastUsedConnection(configManager);
			selectConnectionDefinition(preferences, latestIndex);
		}
	}

	/**
	 * Checks with the account service whether the given 
	 * password belongs to the logged in user. 
	 * 
	 * @param client
	 * @param password
	 * @return whether or not password is matching
	 */
	private boolean checkPasswordForLoggedInUser(final IClientContext client, final char[] password) {
		// Any exception from the service is logged at info level and reported as a non-matching
		// password.
		final IAccountService accountService = client.getServiceInstance(IAccountService.class);
		try {
			return accountService.checkPasswordOfLoggedInUser(new String(password));
		} catch (final Exception e) {
			log.info("Error in password evaluation", e);
		}
		return false;
	}

	/**
	 * A negative index means nothing is selected and is ignored. Otherwise the entry is removed,
	 * the combo is rebuilt from the shortened list and the preferences are saved at once.
	 */
	private void deleteSelectedConnectionDefinition(final ConnectionPreferences preferences, final int index) {
		if (index < 0) {
			return;
		}
		preferences.getConnectionDefinitions().remove(index);
		final List<ConnectionSettings> connectionSettingsDropDown = preferences.getConnectionDefinitions();
		setServerDropDown(connectionSettingsDropDown);
		SettingsUtil.saveConnectionPreferences(preferences, configManager);
	}

	@Override
	public void createDialogBody(final JPanel panel) {		
		// cards
		connectionDialogCards = new JPanel(new CardLayout());
		connectionDialogCards.setName(ControlIdUtil.createControlID("dialogCards", this));
		panel.add(connectionDialogCards);
		
		// login panel
		final JPanel loginPanel = new JPanel(new GridBagLayout());
		loginPanel.setName(ControlIdUtil.createControlID("loginPanel", this));
		
		// loading panel
		final JPanel loadingPanel = new JPanel(new BorderLayout());
		loadingPanel.setName(ControlIdUtil.createControlID("loadingPanel", this));
		
		connectionDialogCards.add(loginPanel, LOGIN_PANEL);
		connectionDialogCards.add(loadingPanel, LOADING_PANEL);
		
		// Attached here because its handler reads the combo and text fields, which exist from this
		// method onward.
		addWindowFocusListener(myWindowFocusListener);
		
		// server
		final JLabel lblServer = new JLabel(Messages.LBL_SERVER);
		// Layout grid: column 0 holds the labels, columns 1–2 hold the inputs, and rows 1–4 are
		// server, username, password and the checkbox.
		final GridBagConstraints gbc_lblBenutzername = new GridBagConstraints();
		gbc_lblBenutzername.gridx = 0;
		gbc_lblBenutzername.gridy = 1;
		gbc_lblBenutzername.gridwidth = 1;
		gbc_lblBenutzername.gridheight = 1;
		gbc_lblBenutzername.fill = GridBagConstraints.HORIZONTAL;
		gbc_lblBenutzername.weightx = 1;
		gbc_lblBenutzername.weighty = 1;
		gbc_lblBenutzername.insets = new Insets(0, 0, 0, 5);
		loginPanel.add(lblServer, gbc_lblBenutzername);
		
		cmbServer = new JComboBox<>();
		cmbServer.setEditable(true);
		
		final GridBagConstraints gbc_cmbServer = new GridBagConstraints();
		gbc_cmbServer.gridx = 1;
		gbc_cmbServer.gridy = 1;
		gbc_cmbServer.gridwidth = 2;
		gbc_cmbServer.gridheight = 1;
		gbc_cmbServer.fill = GridBagConstraints.HORIZONTAL;
		gbc_cmbServer.weightx = 1;
		gbc_cmbServer.weighty = 1;
		gbc_cmbServer.insets = new Insets(5, 0, 0, 0);
		loginPanel.add(cmbServer, gbc_cmbServer);
		cmbServer.addFocusListener(myFocusListener);
		
		// Delete in the combo's editor removes the currently selected saved definition, even while
		// text is being edited.
		cmbServer.getEditor().getEditorComponent().addKeyListener(new KeyAdapter() {

			@Override
			public void keyPressed(final KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_DELETE) {
					final int index = cmbServer.getSelectedIndex();
					deleteSelectedConnectionDefinition(preferences, index);
				}
			}
			
		});
		// Choosing a server copies that definition's username, password and checkbox state into
		// the form.
		cmbServer.addActionListener(e -> {
				final int index = cmbServer.getSelectedIndex();
				selectConnectionDefinition(preferences, index);
		});
		
		// user name
		final JLabel lblBenutzername = new JLabel(Messages.LBL_USERNAME);
		final GridBagConstraints gbc_lblBenutzername1 = new GridBagConstraints();
		gbc_lblBenutzername1.gridx = 0;
		gbc_lblBenutzername1.gridy = 2;
		gbc_lblBenutzername1.gridwidth = 1;
		gbc_lblBenutzername1.gridheight = 1;
		gbc_lblBenutzername1.fill = GridBagConstraints.HORIZONTAL;
		gbc_lblBenutzername1.weightx = 1;
		gbc_lblBenutzername1.weighty = 1;
		gbc_lblBenutzername1.insets = new Insets(5, 0, 0, 5);
		loginPanel.add(lblBenutzername, gbc_lblBenutzername1);
		
		txtUsername = new JTextField();
		final GridBagConstraints gbc_txtUsername = new GridBagConstraints();
		gbc_txtUsername.gridx = 1;
		gbc_txtUsername.gridy = 2;
		gbc_txtUsername.gridwidth = 2;
		gbc_txtUsername.gridheight = 1;
		gbc_txtUsername.fill = GridBagConstraints.HORIZONTAL;
		gbc_txtUsername.weightx = 1;
		gbc_txtUsername.weighty = 1;
		gbc_txtUsername.insets = new Insets(5, 0, 0, 0);
		loginPanel.add(txtUsername, gbc_txtUsername);
		
		txtUsername.addFocusListener(myFocusListener);		
		txtUsername.addKeyListener(getKeyListener());
		
		// password
		final JLabel lblPasswort = new JLabel(Messages.LBL_PASSWORD);
		final GridBagConstraints gbc_lblPasswort_1 = new GridBagConstraints();
		gbc_lblPasswort_1.gridx = 0;
		gbc_lblPasswort_1.gridy = 3;
		gbc_lblPasswort_1.gridwidth = 1;
		gbc_lblPasswort_1.gridheight = 1;
		gbc_lblPasswort_1.fill = GridBagConstraints.HORIZONTAL;
		gbc_lblPasswort_1.weightx = 1;
		gbc_lblPasswort_1.weighty = 1;
		gbc_lblPasswort_1.insets = new Insets(5, 0, 0, 5);
		loginPanel.add(lblPasswort, gbc_lblPasswort_1);

		txtPassword = new JPasswordField();
		final GridBagConstraints gbc_txtPassword = new GridBagConstraints();
		gbc_txtPassword.gridx = 1;
		gbc_txtPassword.gridy = 3;
		gbc_txtPassword.gridwidth = 2;
		gbc_txtPassword.gridheight = 1;
		gbc_txtPassword.fill = GridBagConstraints.HORIZONTAL;
		gbc_txtPassword.weightx = 1;
		gbc_txtPassword.weighty = 1;
		gbc_txtPassword.insets = new Insets(5, 0, 0, 0);
		loginPanel.add(txtPassword, gbc_txtPassword);

		txtPassword.addFocusListener(myFocusListener);
		txtPassword.addKeyListener(getKeyListener());
		
		final JLabel lblRememberPassword = new JLabel();
		final GridBagConstraints lblRememberPassword_gbc = new GridBagConstraints();
		lblRememberPassword_gbc.gridx = 0;
		lblRememberPassword_gbc.gridy = 4;
		lblRememberPassword_gbc.gridwidth = 2;
		lblRememberPassword_gbc.gridheight = 1;
		lblRememberPassword_gbc.fill = GridBagConstraints.HORIZONTAL;
		lblRememberPassword_gbc.weightx = 1;
		lblRememberPassword_gbc.weighty = 1;
		lblRememberPassword_gbc.insets = new Insets(0, 0, 0, 0);
		loginPanel.add(lblRememberPassword, lblRememberPassword_gbc);
		
		chkSaveSettings = new JCheckBox();
		chkSaveSettings.setText(Messages.LBL_SAVE_SETTINGS);
		final GridBagConstraints lblRememberPasswordbgc = new GridBagConstraints();
		lblRememberPasswordbgc.anchor = GridBagConstraints.WEST;
		lblRememberPasswordbgc.gridx = 1;
		lblRememberPasswordbgc.gridy = 4;
		lblRememberPasswordbgc.gridwidth = 1;
		lblRememberPasswordbgc.gridheight = 1;
		lblRememberPasswordbgc.weightx = 1;
		lblRememberPasswordbgc.weighty = 1;
		lblRememberPasswordbgc.insets = new Insets(0, 0, 0, 0);
		loginPanel.add(chkSaveSettings, lblRememberPasswordbgc);
		
		final JPanel bottomSpacer = getBottomSpacer();
		bottomSpacer.setLayout(new GridBagLayout());

		// The settings button exists only when a proxy resolver was given; later code checks it
		// for null for this reason.
		if (proxyResolver != null) {
			
			btnUserConnectionSettings = new JButton("");
			btnUserConnectionSettings.setFocusable(false);
			btnUserConnectionSettings.setPreferredSize(new Dimension(50, 40));
			bottomSpacer.add(btnUserConnectionSettings, ShareHelper.createGridBagConstraints(3, 0, 0, 0, 0, GridBagConstraints.LINE_START));
			btnUserConnectionSettings.setToolTipText(Messages.TOOLTIP_SETTINGS);
			btnUserConnectionSettings.addActionListener(e -> {
				if (proxyResolver != null) {
					// The client's config manager is preferred, with the static one as fallback;
					// the choice replaces the field, so later saves use it too.
					if (client != null) {
						configManager = client.getConfigManager();
					} else {
						configManager = ClientContextImpl.getStaticConfigManager();
					}
					if (configManager != null) {
						// Opened in a later event so the button's action finishes before the modal
						// settings dialog blocks.
						SwingUtilities.invokeLater(() -> {
							final ClientSettingsDialog dialog = new ClientSettingsDialog(configManager);
							dialog.setModal(true);
							dialog.setVisible(true);
						});
					}
				}
			});
			btnUserConnectionSettings.setMargin(new Insets(2, 2, 2, 2));

			btnUserConnectionSettings.setIcon(IconFontSwing.buildIcon(FontAwesome.COG, FontAwesomeUtil.FONT_SIZE_SMALL));
			btnUserConnectionSettings.addKeyListener(getKeyListener());
		}
		bottomSpacer.add(new JPanel(), ShareHelper.createGridBagConstraints(1, 3, 0, 100, 0));

		// Load-private-key mode relabels the OK button; every other mode shows the register label
		// and tooltip.
		if (dialogMode == DIALOG_MODE_LOAD_PRIVATE_KEY) {
			getBtnOkButton().setText(Messages.LBL_LOAD_PRIVATE_KEY);
		} else {
			getBtnOkButton().setText(Messages.LBL_REGISTER);
			getBtnOkButton().setToolTipText(Messages.LBL_REGISTER);
		}
		getBtnCancelButton().setText(Messages.LBL_CANCEL);

		if (dialogMode == DIALOG_MODE_LOAD_PRIVATE_KEY) {
			getDialogPanel().setHeaderText(Messages.LBL_HEADER_DIALOG_MODE_LOAD_PRIVATE_KEY);
			setTitleText(Messages.LBL_TITLE_DIALOG_MODE_LOAD_PRIVATE_KEY);
		} else {
			getDialogPanel().setHeaderText(Messages.LBL_HEADER_STANDARD_CONNECTION_DIALOG);
			setTitleText(Messages.TITLE_LOGIN);
		}

		// icon
		setShowDialogIcon(true);
		CrossplatformUtil.setFrameIcons(this);
		
		// loading panel spinner icon
		final IconProvider iconProvider = IconProvider.getInstance();
		final ImageIcon spinnerIcon = iconProvider.getSpinnerIcon();
		final JLabel loadingIconLabel = new JLabel();
		loadingIconLabel.setName(ControlIdUtil.createControlID("loadingIconLabel", this));
		loadingIconLabel.setIcon(spinnerIcon);
		loadingIconLabel.setHorizontalAlignment(SwingConstants.CENTER);
		// Makes the label the observer of the spinner image so each new animation frame repaints
		// it.
		spinnerIcon.setImageObserver(loadingIconLabel);
		
		final JLabel spacerLabel = new JLabel();
		
		loadingPanel.add(loadingIconLabel);
		loadingPanel.add(spacerLabel, BorderLayout.PAGE_END);
	}

	public ConnectionSettings getConnectionSettings() {
		return selectedConnectionSettings;
	}
	
	/**
	 * Re-checks the OK button whenever a field loses focus, since typing alone does not call
	 * updateActionButton here.
	 */
	private FocusListener getMyFocusListener() {
		return new FocusListener() {
			
			@Override
			public void focusLost(final FocusEvent e) {
				updateActionButton();
			}
			
			@Override
			public void focusGained(final FocusEvent e) {
				// intentionally left blank
			}
			
		};
	}
	
	private WindowFocusListener getMyWindowFocusListener() {
		return new WindowFocusListener() {
			
			@Override
			public void windowLostFocus(final WindowEvent e) {
				// intentionally left blank
			}
			
			@Override
			public void windowGainedFocus(final WindowEvent e) {
				// Focuses the first field still needing input: the server if it holds only a bare
				// scheme, then an empty username, then an empty password, and otherwise the OK
				// button.
				final Object serverObject = cmbServer.getEditor().getItem();
				String serverUrl = "";
				
				if (serverObject != null) serverUrl = serverObject.toString();
				if ((HTTP.equals(serverUrl)) || (HTTPS.equals(serverUrl))) {
					cmbServer.requestFocus();
				} else {
					if (StringUtils.isEmpty(txtUsername.getText())) {
						txtUsername.requestFocus();
					} else if (ArrayUtils.isEmpty(txtPassword.getPassword())) {
						txtPassword.requestFocus();
					} else {
						getBtnOkButton().requestFocus();
					}
				}
			}
		};
	}
	
	private void initDialog(final String serviceUrl, final IConfigManager configManager, final IProxyResolver proxyResolver) {
		this.configManager = configManager;
		this.proxyResolver = proxyResolver;
		
		myFocusListener = getMyFocusListener();
		myWindowFocusListener = getMyWindowFocusListener();
		
		if (serviceUrl != null) {
			this.serviceUrl = serviceUrl;
		}
		
		disableControls = false;
		checkPasswordForLoggedInUser = false;
		dialogMode = DIALOG_MODE_LOGIN;

		setBounds(100, 100, 605, 340);
		setResizable(true);
	}
	
	@Override
	public boolean isCanceled() {
		// Always false, so callers cannot use this dialog to learn whether it was cancelled.
		return false;
	}

	/**
	 * Hides the buttons and shows the spinner card, then loads the logged-in user's shares through
	 * the share service. Needs client to be set through setClient before the call.
	 */
	public void loadCacheAndIndicateOnScreen() {
		getDialogPanel().setHeaderText(Messages.LBL_LOADING_DATAROOM);
		final CardLayout cl = (CardLayout) connectionDialogCards.getLayout();
		getBtnOkButton().setVisible(false);
		getBtnCancelButton().setVisible(false);
		if (btnUserConnectionSettings != null) {
			btnUserConnectionSettings.setEnabled(false);
			btnUserConnectionSettings.setVisible(false);
		}
		// switch to loading panel
		cl.show(connectionDialogCards, LOADING_PANEL);
		// load cache shares
		final IShareService shareService = client.getServiceInstance(IShareService.class);
		final IServiceWrapper serviceWrapper = new ServiceWrapper(client, shareService, true);
		final List<?> shares  = serviceWrapper.findAllSharesByLoggedInUser();
		log.info("Loaded all #{} shares", shares.size());
	}

	@Override
	public void onContentCreated() {
		super.onContentCreated();
		// Saved data is bound first so that the OK-button check sees the filled-in fields.
		bindToWidgets();
		updateActionButton();
	}
	
	@Override
	public boolean onOKClicked() {
		// Form values are taken only when the base dialog accepts the OK click.
		if (super.onOKClicked()) {
			bindFromWidgets(preferences);
			// Rebuilds the combo so the entry just added by bindFromWidgets shows at the top.
			setServerDropDown(preferences.getConnectionDefinitions());
			return true;
		}
		return false;
	}
	
	/**
	 * Binds the form into the preferences and saves index 0 as last used, which matches the entry
	 * bindFromWidgets puts at the front. If the URL did not parse, index 0 points to the previous
	 * front entry.
	 */
	public void saveConnection() {
		final ConnectionPreferences conPreferences = preferences;
		bindFromWidgets(conPreferences);
		SettingsUtil.saveLastUsedConnection(0, configManager);
		SettingsUtil.saveConnectionPreferences(conPreferences, configManager);
	}

	/**
	 * Ignores -1 and indices past the list end: with three definitions, index 3 gives 3 + 1 > 3
	 * and returns.
	 */
	private void selectConnectionDefinition(final ConnectionPreferences preferences, final int index) {
		if (index == -1) {
			return;
		}
		final List<ConnectionSettings> connectionDefinitions = preferences.getConnectionDefinitions();
		if (index + 1 > connectionDefinitions.size()) {
			return;
		}
		final ConnectionSettings con = connectionDefinitions.get(index);
		// setSelectedIndex fires the combo's action listener, which calls this method again; the
		// check ends that loop once the combo already shows this index.
		if (cmbServer.getSelectedIndex() != index) {
			cmbServer.setSelectedIndex(index);
		}
		bindToUsernameAndPasswordAndCheckboxWidgets(con);
		updateActionButton();
	}

	@Override
	public void setEnabled(final boolean enabled) {
		super.setEnabled(enabled);
		cmbServer.setEnabled(enabled);
		txtUsername.setEnabled(enabled);
		txtPassword.setEnabled(enabled);
		chkSaveSettings.setEnabled(enabled);
		getBtnCancelButton().setEnabled(enabled);
		getBtnOkButton().setEnabled(enabled);

		if (btnUserConnectionSettings != null) {
			btnUserConnectionSettings.setEnabled(enabled);
		}
	}
	
	/**
	 * A fresh model drops all old items and the old selection before the given list is added in
	 * order.
	 */
	private void setServerDropDown(final List<ConnectionSettings> connectionDefinitions) {
		cmbServer.setModel(new DefaultComboBoxModel<>());
		for (final ConnectionSettings setting : connectionDefinitions) {
			cmbServer.addItem(setting);
		}
	}

	public void setUsername(final String username) {
		// Null or empty names leave the current username untouched.
		if (StringUtils.isNotEmpty(username)) {
			txtUsername.setText(username);
		}
	}
	
	@EqualsAndHashCode
	@ToString
	public static class ConnectionPreferences implements Serializable {

		private static final long serialVersionUID = -924304517893803320L;
		
		@Getter
		@Setter
		private List<ConnectionSettings> connectionDefinitions;
		
		public ConnectionPreferences() {
			// Starts with an empty LinkedList, so adding at index 0 in bindFromWidgets is cheap.
			connectionDefinitions = new LinkedList<>();
		}
		
		public ConnectionPreferences(final List<ConnectionSettings> connectionDefinitions) {
			// Stores the given list itself, so later changes through the dialog also change the
			// caller's list.
			this.connectionDefinitions = connectionDefinitions;
		}
		

	}

	@Override
	public void updateActionButton() {
		super.updateActionButton();
		getBtnOkButton().setEnabled(!StringUtils.isEmpty(txtUsername.getText()) 
				&& cmbServer.getEditor().getItem() != null
				&& !StringUtils.isEmpty("" + cmbServer.getEditor().getItem())
				&& !cmbServer.getEditor().getItem().equals(HTTP)
				&& !cmbServer.getEditor().getItem().equals(HTTPS)
				&& !ArrayUtils.isEmpty(txtPassword.getPassword()));
	}

	@Override
	public boolean validateInput() {
		ComponentStyleManager.getInstance().applyStyles(this);

		final Object serverObject = cmbServer.getEditor().getItem();
		// String.valueOf turns a null item into the text "null", so the empty check below does not
		// catch a null item.
		String serverUrl = String.valueOf(serverObject);
		
		if (StringUtils.isEmpty(serverUrl) || serverUrl.equals(HTTP) || serverUrl.equals(HTTPS)) {
			showError(cmbServer, "Server may not be empty!");
			return false;
		}

		// Same trimming and scheme rules as bindFromWidgets; both must be changed together, or
		// validation could pass text that binding cannot parse.
		if (serverUrl.contains(" ")) {
			serverUrl = serverUrl.substring(0, serverUrl.indexOf(" "));
		} 
		if (!serverUrl.startsWith(HTTPS) && !serverUrl.startsWith(HTTP)) {
			serverUrl = DEFAULT_SERVER_PREFIX + serverUrl;
		}
		
		try {
			// Only checks that the text parses; the URL itself is built again in bindFromWidgets.
			new URL(serverUrl);
		} catch (final MalformedURLException e) {
			showError(cmbServer, "Server URL is invalid!");
			return false;
		}

		if (StringUtils.isEmpty(txtUsername.getText())) {
			showError(txtUsername, "Username may not be empty!");
			return false;
		}
		
		// The password is checked against the server only in this mode and only with a client;
		// otherwise any non-empty password passes here.
		if (checkPasswordForLoggedInUser && client != null) {
			if (!checkPasswordForLoggedInUser(client, txtPassword.getPassword())) {
				showError(txtPassword, "Password is incorrect. Please try again.");
				return false;
			}
		}
		
		return true;
	}
	
}
