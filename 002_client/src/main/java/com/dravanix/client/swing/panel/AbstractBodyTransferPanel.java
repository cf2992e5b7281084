/*
 * Builds the upload form for a delivery: a recipient field with address autocompletion, a security
 * level combo limited by user roles and a policy holder, a subject, a message and an embedded
 * UploadPanel whose send button drives the subclass's doUpload and doPause. The constructor
 * resolves the server connection, possibly through a modal dialog, reads the server's body size
 * limit and creates the four security level items. createBodyContent then lays out the controls
 * and applies the settings that the setters stored earlier, so those setters must run before it.
 * validateInput checks recipients, files, subject, body length and end-to-end account status in
 * that order, and stores the parsed recipients for getRecipients. The switchTo...State methods
 * lock or unlock the text fields and the context menu in step with the UploadPanel's own state
 * switch.
 */
package com.dravanix.client.swing.panel;

import com.dravanix.client.ClientContextImpl;
import com.dravanix.client.Messages;
import com.dravanix.client.connect.HttpConnectionDefinition;
import com.dravanix.client.connect.IConnectionDefinition;
import com.dravanix.client.event.IClientEventPublisher;
import com.dravanix.client.event.impl.ClientEventSecupassActivated;
import com.dravanix.client.swing.autocomplete.AutoCompleteDecorator;
import com.dravanix.client.swing.autocomplete.MultiRecipientAddressAutoCompleteProvider;
import com.dravanix.client.swing.component.ScrollableTextArea;
import com.dravanix.client.swing.component.combo.DisableAwareComboBox;
import com.dravanix.client.swing.component.combo.DisableAwareComboItem;
import com.dravanix.client.swing.component.combo.ITooltipAwareComboItem;
import com.dravanix.client.swing.component.combo.IconAwareComboItemRenderer;
import com.dravanix.client.swing.dialog.RegisterDialog;
import com.dravanix.client.swing.dialog.connection.ConnectionDialog;
import com.dravanix.client.swing.dialog.connection.ConnectionSettings;
import com.dravanix.client.swing.dialog.generic.DialogFactory;
import com.dravanix.client.swing.event.PopupListener;
import com.dravanix.client.swing.progress.ProgressIndicatorHandler;
import com.dravanix.client.swing.table.panel.AbstractItemTablePanel;
import com.dravanix.client.swing.util.ControlIdUtil;
import com.dravanix.client.util.SwingValidationHandler;
import com.dravanix.exception.RecipientNotFoundException;
import com.dravanix.model.IUser;
import com.dravanix.security.ICredentials;
import com.dravanix.security.UsernameAndPasswordCredentials;
import com.dravanix.service.IAccountService;
import com.dravanix.service.IRecipientService;
import com.dravanix.user.UserHelper;
import com.dravanix.util.Assert;
import com.dravanix.util.ISecurityLevelHolder;
import com.dravanix.util.SecurityUtil;
import com.dravanix.util.StringUtil;

import java.awt.CardLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.net.MalformedURLException;
import java.util.Arrays;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.text.DefaultEditorKit;

import jiconfont.icons.font_awesome.FontAwesome;

import lombok.extern.log4j.Log4j2;

import org.apache.commons.lang3.StringUtils;

/**
 * A panel which contains a {@link UploadPanel} which handles the file upload. Subclasses
 * implement the actual upload.
 * 
 */
@Log4j2
public abstract class AbstractBodyTransferPanel extends AbstractBodyConnectionNotificationPanel {

    private static final long serialVersionUID = 8389133533561544895L;

    /**
     * Number of combo entries; when the policy's allowed list has exactly this many levels,
     * createBodyContent leaves every item and the selection untouched.
     */
    private final static int TOTAL_SECURITY_LEVELS = 4;

    /**
     * validateInput rejects subjects longer than this many characters, so 998 characters pass and
     * 999 fail.
     */
    private static final int MAX_SUBJECT_LENGTH = 998;

    private final ClientContextImpl clientContext;
    /**
     * Upper bound on the message text length in characters, taken from the server in the
     * constructor, or 65536 (1 << 16) when that lookup throws.
     */
    private int maxBodySize;

    /**
     * Combo items carrying the numeric levels 0, 10, 20 and 30 in that order;
     * setSelectedSecurityIndexBySecurityLevel maps numbers to these items, and validateInput reads
     * the number back from the selected item's value.
     */
    protected DisableAwareComboItem securityLevel1;
    protected DisableAwareComboItem securityLevel2;
    protected DisableAwareComboItem securityLevel3;
    protected DisableAwareComboItem securityLevel4;
    
    protected String uploadTicketUuid;
    /**
     * Parses the recipient text into addresses and filters them by security level during
     * validateInput.
     */
    protected SwingValidationHandler validationHandler;
    /**
     * Policy source for the allowed and minimum security levels; it is read in createBodyContent
     * and again on every setEnabled call, so it has to be set before either runs.
     */
    protected ISecurityLevelHolder securityLevelHolder;

    /************************************************************************************************
     * VIEW ELEMENTS
     ***********************************************************************************************/

    private JTextPane recipientPane;
    private JTextField txtEmail;
    private JTextField txtSubject;
    private ScrollableTextArea txtMessage;
    private JPanel txtMessagePanel;
    private UploadPanel uploadPanel;
    private DisableAwareComboBox cmbSecurityLevel;

    private ProgressIndicatorHandler progressIndicatorHandler;
    /**
     * Created in createBodyContent, so the getter returns null before the body has been built.
     */
    private MultiRecipientAddressAutoCompleteProvider recipientAddressAutoCompleteProvider;
    /**
     * Read only when createBodyContent builds the autocomplete provider; when true, the provider
     * also gets the server's recipient service, and a later change has no effect.
     */
    private boolean recipientCompletionLookupServerSide;

    /**
     * One listener shared by the subject, message and recipient fields; the locking state switches
     * detach it and switchToNewState attaches it again.
     */
    private PopupListener popupListenerContextMenu;

    /**
     * The three expiration settings are copied into the upload panel's item table only in
     * createBodyContent, so their setters must be called before that.
     */
    private boolean isAllowCustomExpirationPeriod;
    /**
     * Read on every validateInput call, unlike the expiration settings, so it can change at any
     * time.
     */
    private boolean isAllowDeliveriesWithoutFiles;
    private int maxExpirationPeriodDays;
    private int minExpirationPeriodDays;

    /**
     * A security level to preselect. If not set or not allowed, default behavior applies.
     */
    private int initialSecurityLevel = -1;

    /**
     * Recipient addresses accepted by the last validateInput run that got past the recipient
     * checks; null until such a run.
     */
    private String[] recipients;

    /**
     * Credentials and base URL for getDRAVANIXConnection, which requires both of them or neither.
     */
    private ICredentials credentials;
    private String serviceUrl;

    private boolean inProgress;
    /**
     * Set by switchToPausedState and never cleared by any method in this class, so once true it
     * stays true for this panel.
     */
    private boolean hasBeenPaused;

    /**
     * Use this field to enable/disable autocompletion on programmatically changes to the txtEmail
     * field's text.
     */
    private AutoCompleteDecorator autocompleteDecorator;

    /**
     * Create a new instance of {@link AbstractBodyTransferPanel}.
     * 
     * @param clientContext
     * @param classOfUsingPanel The class passed on to the {@link UploadPanel}.
     */
    public AbstractBodyTransferPanel(ClientContextImpl clientContext, Class<?> classOfUsingPanel) {
        super(clientContext);
        this.clientContext = clientContext;
        // Any exception from the lookup, not just a missing value, leads to the fallback below.
        try {
            maxBodySize = clientContext.getDeliveryMaxBodySize();
        } catch (Exception ex) {
            // if the server does not provide a max body size, fall back to 64 KiB
            maxBodySize = 1 << 16;
            log.warn("Server does not provide a max body size. Defaulting to: {}", maxBodySize);
        }
        log.debug("Setting max body size to {}", maxBodySize);
        // Because the credentials and URL setters cannot have run yet at this point,
        // getDRAVANIXConnection will open the modal connection dialog here unless the client
        // context already holds a definition. Whatever it returns, even null, is stored on the
        // client context.
        if (this.clientContext.getConnectionDefinition() == null) {
            IConnectionDefinition connection = getDRAVANIXConnection();
            if (connection == null) {
                log.error("Can not find any connection to server");
            }
            this.clientContext.setConnectionDefinition(connection);
        }

        // The menu is built before the text fields exist; createBodyContent attaches this listener
        // to each of them.
        popupListenerContextMenu = new PopupListener(createPopupMenu());

        // registerListeners is abstract and runs inside this constructor, so a subclass
        // implementation runs before the subclass's own field initializers have run.
        registerListeners(this.clientContext.getPublisher());

        setCreateNotificationPanel(false);

        // All four levels start enabled; createBodyContent later disables some of them by role and
        // by policy.
        securityLevel1 = new DisableAwareComboItem(Integer.valueOf(0), Messages.LBL_SECURITY_LEVEL_1,
                Messages.LBL_SECURITY_LEVEL_1_HINT, Messages.IMG_SECURITY_SMALL_0, true);
        securityLevel2 = new DisableAwareComboItem(Integer.valueOf(10),
                Messages.LBL_SECURITY_LEVEL_2, Messages.LBL_SECURITY_LEVEL_2_HINT,
                Messages.IMG_SECURITY_SMALL_10, true);
        securityLevel3 = new DisableAwareComboItem(Integer.valueOf(20),
                Messages.LBL_SECURITY_LEVEL_3, Messages.LBL_SECURITY_LEVEL_3_HINT,
                Messages.IMG_SECURITY_SMALL_20, true);
        securityLevel4 = new DisableAwareComboItem(Integer.valueOf(30),
                Messages.LBL_SECURITY_LEVEL_4, Messages.LBL_SECURITY_LEVEL_4_HINT,
                Messages.IMG_SECURITY_SMALL_30, true);

        // The upload panel is only constructed here; its controls exist only after
        // createBodyContent calls create() on it.
        uploadPanel = new UploadPanel(clientContext, classOfUsingPanel);

        setCreateHeader(false);
        setHeaderLogo(FontAwesome.UPLOAD);
        setHeaderText(Messages.LBL_UPLOAD_HEADER);

        setCreateFooter(false);
        setFooterInsets(new Insets(0, 10, 0, 0));

        validationHandler = new SwingValidationHandler(clientContext);

    }

    @Override
    protected void createBodyContent(JPanel panel) {
        // The content uses a GridBagLayout and sits in a borderless scroll pane that spans both
        // columns of the outer panel and takes all of its extra space in both directions.
        JPanel content = new JPanel();
        content.setName(ControlIdUtil.createControlID("PanelBody", getClass()));
        content.setLayout(new GridBagLayout());
        content.setPreferredSize(new Dimension(1, 500));

        JScrollPane scrollPane = new JScrollPane(content);
        scrollPane.setName(ControlIdUtil.createControlID("ScrollPaneTransfer", this));
        scrollPane.setBorder(null);

        GridBagConstraints constraintsScrollPane = new GridBagConstraints();
        constraintsScrollPane.gridx = 0;
        constraintsScrollPane.gridy = 0;
        constraintsScrollPane.gridwidth = 2;
        constraintsScrollPane.gridheight = 1;
        constraintsScrollPane.fill = GridBagConstraints.BOTH;
        constraintsScrollPane.weightx = 1;
        constraintsScrollPane.weighty = 1;
        panel.add(scrollPane, constraintsScrollPane);

        // The provider is built here, which is why the server-side lookup flag has to be set
        // before the body is created.
        recipientAddressAutoCompleteProvider = new MultiRecipientAddressAutoCompleteProvider();
        recipientAddressAutoCompleteProvider.setConfigManager(clientContext.getConfigManager());
        if (recipientCompletionLookupServerSide) {
            recipientAddressAutoCompleteProvider.setRecipientService(clientContext
                .getServiceInstance(IRecipientService.class));
        }

        // Row layout: 0 recipients, 1 security level, 2 subject, 3 message, 4 upload panel; column
        // 0 holds the labels and column 1 the inputs, while rows 3 and 4 span both columns.
        int gridBagY = 0;

        recipientPane = new JTextPane();
        recipientPane.setEditable(false);
        recipientPane.setOpaque(false);

        JLabel lblTo = new JLabel(Messages.LBL_TO);
        lblTo.setName(ControlIdUtil.createControlID("LabelTo", this));

        GridBagConstraints constraintsLblTo = new GridBagConstraints();
        constraintsLblTo.gridy = gridBagY;
        constraintsLblTo.gridx = 0;
        constraintsLblTo.gridwidth = 1;
        constraintsLblTo.gridheight = 1;
        constraintsLblTo.fill = GridBagConstraints.HORIZONTAL;
        constraintsLblTo.weightx = 1;
        constraintsLblTo.insets = new Insets(0, 10, 0, 0);
        content.add(lblTo, constraintsLblTo);

        txtEmail = new JTextField();
        txtEmail.setName(ControlIdUtil.createControlID("txtEmail", this));
        txtEmail.setToolTipText(Messages.TOOLTIP_EMAILS);
        // The decorator is kept in a field so validateInput can switch autocompletion off while it
        // rewrites this field's text.
        autocompleteDecorator = new AutoCompleteDecorator(txtEmail, recipientAddressAutoCompleteProvider);

        GridBagConstraints constraintsTxtEmail = new GridBagConstraints();
        constraintsTxtEmail.gridy = gridBagY;
        constraintsTxtEmail.gridx = 1;
        constraintsTxtEmail.gridwidth = 1;
        constraintsTxtEmail.gridheight = 1;
        constraintsTxtEmail.fill = GridBagConstraints.HORIZONTAL;
        // A weightx of 100 against the label's 1 gives nearly all extra width to the input rather
        // than the label.
        constraintsTxtEmail.weightx = 100;
        constraintsTxtEmail.insets = new Insets(0, 10, 0, 10);
        content.add(txtEmail, constraintsTxtEmail);
        txtEmail.addMouseListener(popupListenerContextMenu);

        gridBagY = 1;

        JLabel lblSecurity = new JLabel(Messages.LBL_SECURITY);

        GridBagConstraints constraintsLblSecurity = new GridBagConstraints();
        constraintsLblSecurity.gridy = gridBagY;
        constraintsLblSecurity.gridx = 0;
        constraintsLblSecurity.gridwidth = 1;
        constraintsLblSecurity.gridheight = 1;
        constraintsLblSecurity.fill = GridBagConstraints.HORIZONTAL;
        constraintsLblSecurity.weightx = 1;
        constraintsLblSecurity.weighty = 0;
        constraintsLblSecurity.insets = new Insets(5, 10, 0, 0);
        content.add(lblSecurity, constraintsLblSecurity);

        cmbSecurityLevel = new DisableAwareComboBox();
        cmbSecurityLevel.setName(ControlIdUtil.createControlID("SecurityLevelCmbBox", this));
        cmbSecurityLevel.setRenderer(new IconAwareComboItemRenderer());
        cmbSecurityLevel.setMinimumSize(new Dimension(10, 36));
        cmbSecurityLevel.setToolTipText(Messages.TOOLTIP_SECURITY_LEVEL);

        if (securityLevel1 != null) {
            cmbSecurityLevel.addItem(securityLevel1);
        }

        if (securityLevel2 != null) {
            cmbSecurityLevel.addItem(securityLevel2);
        }

        if (securityLevel3 != null) {
            cmbSecurityLevel.addItem(securityLevel3);
        }

        if (securityLevel4 != null) {
            cmbSecurityLevel.addItem(securityLevel4);
        }

        // Role checks run before the policy block below, which only ever disables items, so a
        // level disabled here stays disabled whatever the policy allows.
        IUser user = clientContext.getServiceInstance(IAccountService.class)
            .findLoggedInUser();
        boolean enableSecuritylevel3 = user.isMemberOfRole("config.group.secupass");
        boolean enableSecuritylevel4 = user.isMemberOfRole("config.group.secure.mail");

        // Level 4 depends on level 3: without the secupass role both are disabled, and with it
        // level 4 still needs the secure mail role. For example, a user holding only the secure
        // mail role is left with levels 1 and 2.
        if (!enableSecuritylevel3) {
            securityLevel3.setEnabled(false);
            securityLevel3.setToolTipText(Messages.LBL_SECURITY_LEVEL_DISABLED);

            securityLevel4.setEnabled(false);
            securityLevel4.setToolTipText(Messages.LBL_SECURITY_LEVEL_DISABLED);
        } else if (!enableSecuritylevel4) {
            securityLevel4.setEnabled(false);
            securityLevel4.setToolTipText(Messages.LBL_SECURITY_LEVEL_DISABLED);
        }

        GridBagConstraints constraintsCmbSecurityLevel = new GridBagConstraints();
        constraintsCmbSecurityLevel.gridy = gridBagY;
        constraintsCmbSecurityLevel.gridx = 1;
        constraintsCmbSecurityLevel.gridwidth = 1;
        constraintsCmbSecurityLevel.gridheight = 1;
        constraintsCmbSecurityLevel.fill = GridBagConstraints.HORIZONTAL;
        constraintsCmbSecurityLevel.weightx = 1;
        constraintsCmbSecurityLevel.weighty = 0;
        constraintsCmbSecurityLevel.insets = new Insets(5, 10, 0, 10);
        content.add(cmbSecurityLevel, constraintsCmbSecurityLevel);

        // When the policy allows fewer than four levels, the policy minimum is preselected, and
        // then either the whole combo is locked because one level remains, or each item that
        // isSecurityLevelAllowed rejects is disabled individually.
        int minimumSecurityLevelSpecifiedByPolicy =
                SecurityUtil.getMinimumSecurityLevel(securityLevelHolder);
        List<Integer> allowedSecurityLevels= SecurityUtil.getAllowedSecurityLevels(securityLevelHolder);
        if (allowedSecurityLevels.size() == TOTAL_SECURITY_LEVELS) {
            /* all is allowed -> do nothing */
        } else {
            setSelectedSecurityIndexBySecurityLevel(minimumSecurityLevelSpecifiedByPolicy);
            // With a single allowed level, the combo is made both non-editable and disabled;
            // setEnabled keeps it locked later by checking the same count.
            if (allowedSecurityLevels.size() == 1) {
                /* only one security level is allowed */
                cmbSecurityLevel.setEditable(false);
                cmbSecurityLevel.setEnabled(false);
            } else {
                /* 
                 * disable the individual security levels that are not allowed
                 */
                if (!SecurityUtil.isSecurityLevelAllowed(securityLevelHolder, 0) 
                    && securityLevel1 != null) {
                    
                    securityLevel1.setEnabled(false);
                    securityLevel1.setToolTipText(Messages.LBL_SECURITY_LEVEL_DISABLED);
                }               
                if (!SecurityUtil.isSecurityLevelAllowed(securityLevelHolder, 10) 
                    && securityLevel2 != null) {
                    
                    securityLevel2.setEnabled(false);
                    securityLevel2.setToolTipText(Messages.LBL_SECURITY_LEVEL_DISABLED);
                }
                if (!SecurityUtil.isSecurityLevelAllowed(securityLevelHolder, 20) 
                    && securityLevel3 != null) {
                    
                    securityLevel3.setEnabled(false);
                    securityLevel3.setToolTipText(Messages.LBL_SECURITY_LEVEL_DISABLED);
                }
                if (!SecurityUtil.isSecurityLevelAllowed(securityLevelHolder, 30) 
                    && securityLevel4 != null) {
                    
                    securityLevel4.setEnabled(false);
                    securityLevel4.setToolTipText(Messages.LBL_SECURITY_LEVEL_DISABLED);
                }
            }
        }
        
        // Applied after the policy step, so an allowed preset overrides the preselected policy
        // minimum; -1 means no preset, and a level the holder rejects is ignored.
        if (initialSecurityLevel != -1
                && SecurityUtil.isSecurityLevelAllowed(securityLevelHolder, initialSecurityLevel)) {
            setSelectedSecurityIndexBySecurityLevel(initialSecurityLevel);
        }

        gridBagY = 2;

        JLabel lblSubject = new JLabel(Messages.LBL_SUBJECT);

        GridBagConstraints constraintsLblSubject = new GridBagConstraints();
        constraintsLblSubject.gridy = gridBagY;
        constraintsLblSubject.gridx = 0;
        constraintsLblSubject.gridwidth = 1;
        constraintsLblSubject.gridheight = 1;
        constraintsLblSubject.fill = GridBagConstraints.HORIZONTAL;
        constraintsLblSubject.weightx = 1;
        constraintsLblSubject.weighty = 0;
        constraintsLblSubject.insets = new Insets(10, 10, 0, 0);
        content.add(lblSubject, constraintsLblSubject);

        txtSubject = new JTextField();
        txtSubject.setName(ControlIdUtil.createControlID("txtSubject", this));
        txtSubject.setToolTipText(Messages.TOOLTIP_SUBJECT);
        GridBagConstraints constraintsTxtSubject = new GridBagConstraints();
        constraintsTxtSubject.gridy = gridBagY;
        constraintsTxtSubject.gridx = 1;
        constraintsTxtSubject.gridwidth = 1;
        constraintsTxtSubject.gridheight = 1;
        constraintsTxtSubject.fill = GridBagConstraints.HORIZONTAL;
        constraintsTxtSubject.weightx = 100;
        constraintsTxtSubject.weighty = 0;
        constraintsTxtSubject.insets = new Insets(10, 10, 0, 10);
        content.add(txtSubject, constraintsTxtSubject);
        txtSubject.addMouseListener(popupListenerContextMenu);

        gridBagY = 3;

        // CardLayout holder whose only card is the message area, added under an empty name.
        txtMessagePanel = new JPanel(new CardLayout());
        txtMessagePanel
            .setName(ControlIdUtil.createControlID("PanelTextMessage", getClass()));
        txtMessage = new ScrollableTextArea();
        txtMessage.getTextArea().setToolTipText(Messages.TOOLTIP_MESSAGE);
        txtMessage.getTextArea().setName(ControlIdUtil.createControlID("txtMessage", this));
        GridBagConstraints constraintsTxtMessage = new GridBagConstraints();
        constraintsTxtMessage.gridy = gridBagY;
        constraintsTxtMessage.gridx = 0;
        constraintsTxtMessage.gridwidth = 2;
        constraintsTxtMessage.gridheight = 1;
        constraintsTxtMessage.fill = GridBagConstraints.BOTH;
        constraintsTxtMessage.weightx = 20;
        // A weighty of 50 gives the message area the vertical growth, since the upload panel below
        // uses a weighty of 0.
        constraintsTxtMessage.weighty = 50;
        constraintsTxtMessage.insets = new Insets(10, 10, 0, 10);
        txtMessagePanel.setPreferredSize(new Dimension(1, 200));

        txtMessagePanel.add(txtMessage, "");
        content.add(txtMessagePanel, constraintsTxtMessage);
        txtMessage.getTextArea().addMouseListener(popupListenerContextMenu);

        gridBagY = 4;

        // create() must run before the item table and send panel are read below, since it builds
        // them.
        uploadPanel.create();

        // The expiration settings are copied once here; calling the setters later does not reach
        // the table.
        uploadPanel.getInternalItemTablePanel()
        .setAllowCustomExpirationPeriod(isAllowCustomExpirationPeriod);
        uploadPanel.getInternalItemTablePanel()
        .setMaxExpirationPeriodDays(maxExpirationPeriodDays);
        uploadPanel.getInternalItemTablePanel()
        .setMinExpirationPeriodDays(minExpirationPeriodDays);
        
        // One button drives the whole transfer. NEW and PAUSED start or resume through doUpload,
        // IN_PROGRESS pauses through doPause, and any other state ignores the click. The state is
        // read from the send panel at click time, not from this class's inProgress flag.
        uploadPanel.getInternalSendPanel().getInternalSendButton().addActionListener(event -> {
            SendPanel.State state = uploadPanel.getInternalSendPanel().getState();
            switch (state) {
                case NEW:
                    doUpload();
                    break;
                case IN_PROGRESS:
                    doPause();
                    break;
                case PAUSED:
                    doUpload();
                    break;
                default:
                    break;
            }
        });

        GridBagConstraints constraintsUploadPanel = new GridBagConstraints();
        constraintsUploadPanel.gridy = gridBagY;
        constraintsUploadPanel.gridx = 0;
        constraintsUploadPanel.gridwidth = 2;
        constraintsUploadPanel.gridheight = 1;
        constraintsUploadPanel.weightx = 20;
        constraintsUploadPanel.weighty = 0;
        constraintsUploadPanel.fill = GridBagConstraints.HORIZONTAL;
        uploadPanel.setPreferredSize(new Dimension(1, 200));
        constraintsUploadPanel.insets = new Insets(10, 10, 10, 10);
        content.add(uploadPanel, constraintsUploadPanel);

        // Built last because it needs the send panel's progress area, which exists only after
        // create().
        progressIndicatorHandler = new ProgressIndicatorHandler(uploadPanel.getInternalSendPanel()
            .getInternalProgressPanel());
    }

    /**
     * DefaultEditorKit actions work on the text component that has focus when the menu is used, so
     * this one menu serves all three fields.
     */
    protected JPopupMenu createPopupMenu() {
        JPopupMenu popupMenuContextMenu = new JPopupMenu();
        JMenuItem itemCopy = new JMenuItem(new DefaultEditorKit.CopyAction());
        itemCopy.setText(Messages.LBL_COPY);
        popupMenuContextMenu.add(itemCopy);
        JMenuItem itemCut = new JMenuItem(new DefaultEditorKit.CutAction());
        itemCut.setText(Messages.LBL_CUT);
        popupMenuContextMenu.add(itemCut);
        JMenuItem itemPaste = new JMenuItem(new DefaultEditorKit.PasteAction());
        itemPaste.setText(Messages.LBL_PASTE);
        popupMenuContextMenu.add(itemPaste);
        return popupMenuContextMenu;
    }

    /**
     * Invoked by the send button while the send panel reports IN_PROGRESS.
     */
    protected abstract void doPause();

    /**
     * Invoked both for a first upload (NEW) and for a resume (PAUSED); isHasBeenPaused lets an
     * implementation tell the two apart.
     */
    protected abstract void doUpload();

    /**
     * Reads the value currently held by the upload panel's item table at call time.
     */
    public int getExpirationPeriodDays() {
        return Integer.valueOf(getInternalUploadPanel().getInternalItemTablePanel()
            .getExpirationPeriodDays());
    }

    public ClientContextImpl getDRAVANIXClient() {
        return clientContext;
    }

    /**
     * Resolution order: an existing definition on the client wins. Otherwise the URL and
     * credentials must be both set or both missing, or an IllegalStateException is thrown. If both
     * are missing, the connection dialog is shown. Otherwise an HTTP definition is built from the
     * stored URL and credentials.
     */
    protected IConnectionDefinition getDRAVANIXConnection() {
        if (getDRAVANIXClient().getConnectionDefinition() != null) {
            return getDRAVANIXClient().getConnectionDefinition();
        }

        String url = getDRAVANIXServiceUrl();
        ICredentials credentials = getDRAVANIXCredentials();

        IConnectionDefinition connectionDefinition = null;

        if (this.credentials != null && StringUtils.isEmpty(url)) {
            throw new IllegalStateException(
                    "Could not create connection: Credentials is given, but no base url! Either both are given or none.");
        }

        if (this.credentials == null && !StringUtils.isEmpty(url)) {
            throw new IllegalStateException(
                    "Could not create connection: Base url is given but no credentials! Either both are given or none.");
        }

        if (this.credentials == null && StringUtils.isEmpty(url)) {
            connectionDefinition = showConnectionDialog();
        }
        try {
            // This branch runs when the URL and credentials were given, and also when the dialog
            // returned null. In either case a MalformedURLException is only logged, so the client
            // keeps its previous definition, and that definition is what gets returned.
            if (connectionDefinition == null) {
                HttpConnectionDefinition connection = new HttpConnectionDefinition(url, credentials);
                connectionDefinition = connection;
            }
            getDRAVANIXClient().setConnectionDefinition(connectionDefinition);
        } catch (MalformedURLException e) {
            log.error("Given url {} not in correct format", url, e);
        }

        return getDRAVANIXClient().getConnectionDefinition();
    }

    public ICredentials getDRAVANIXCredentials() {
        return this.credentials;
    }

    public void setDRAVANIXCredentials(ICredentials credentials) {
        this.credentials = credentials;
    }

    public String getDRAVANIXServiceUrl() {
        return this.serviceUrl;
    }

    public void setDRAVANIXServiceUrl(String serviceUrl) {
        this.serviceUrl = serviceUrl;
    }

    public DisableAwareComboBox getInternalCmbSecurity() {
        return cmbSecurityLevel;
    }

    public ScrollableTextArea getInternalTxtMessage() {
        return txtMessage;
    }

    public JPanel getInternalTxtMessagePanel() {
        return txtMessagePanel;
    }

    /**
     * Get pointer to current email textfield.
     * 
     * @return the email text field.
     */
    public JTextField getInternalTxtRecipients() {
        return txtEmail;
    }

    public JTextField getInternalTxtSubject() {
        return txtSubject;
    }

    public UploadPanel getInternalUploadPanel() {
        return uploadPanel;
    }

    public PopupListener getPopupListenerContextMenu() {
        return popupListenerContextMenu;
    }

    public ProgressIndicatorHandler getProgressIndicatorHandler() {
        return progressIndicatorHandler;
    }

    public MultiRecipientAddressAutoCompleteProvider getRecipientAddressAutoCompleteProvider() {
        return recipientAddressAutoCompleteProvider;
    }

    /**
     * Call only after validateInput has stored recipients, since Arrays.asList throws on a null
     * array. The list is fixed-size and backed by the stored array.
     */
    public List<String> getRecipients() {
        return Arrays.asList(recipients);
    }

    public String getUploadTicketUuid() {
        return uploadTicketUuid;
    }

    public void setUploadTicketUuid(String uploadTicketUuid) {
        this.uploadTicketUuid = uploadTicketUuid;
    }

    public boolean isHasBeenPaused() {
        return hasBeenPaused;
    }

    public boolean isInProgress() {
        return inProgress;
    }

    public void setInProgress(boolean inProgress) {
        this.inProgress = inProgress;
    }

    protected abstract void registerListeners(IClientEventPublisher clientEventPublisher);

    public void setAllowCustomExpirationPeriod(boolean isAllowCustomExpirationPeriod) {
        this.isAllowCustomExpirationPeriod = isAllowCustomExpirationPeriod;
    }

    public void setAllowDeliveriesWithoutFiles(boolean isAllowDeliveriesWithoutFiles) {
        this.isAllowDeliveriesWithoutFiles = isAllowDeliveriesWithoutFiles;
    }

    /**
     * Changes editability only; the combo and the upload panel are not touched here.
     */
    public void setEditable(boolean isEditable) {
        txtEmail.setEditable(isEditable);
        txtMessage.setEditable(isEditable);
        txtSubject.setEditable(isEditable);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        txtEmail.setEnabled(enabled);
        txtMessage.setEnabled(enabled);
        txtSubject.setEnabled(enabled);
        // The combo follows the enabled flag only when the policy allows more than one level, so a
        // single-level policy keeps it locked even when the panel is re-enabled. The allowed list
        // is fetched again from SecurityUtil on every call.
        int permittedSecurityLevels= SecurityUtil.getAllowedSecurityLevels(securityLevelHolder).size();
        if (permittedSecurityLevels > 1) {
            cmbSecurityLevel.setEnabled(enabled);
        } 
    }

    /**
     * Read only in createBodyContent, so it must be set before the body is built.
     */
    public void setInitialSecurityLevel(int initialSecurityLevel) {
        this.initialSecurityLevel = initialSecurityLevel;
    }

    public void setMaxExpirationPeriodDays(int maxExpirationPeriodDays) {
        this.maxExpirationPeriodDays = maxExpirationPeriodDays;
    }

    public void setMinExpirationPeriodDays(int minExpirationPeriodDays) {
        this.minExpirationPeriodDays = minExpirationPeriodDays;
    }

    public void setRecipientCompletionLookupServerSide(boolean recipientCompletionLookupServerSide) {
        this.recipientCompletionLookupServerSide = recipientCompletionLookupServerSide;
    }

    /**
     * Must be set before createBodyContent and before any setEnabled call, since both read it.
     */
    public void setSecurityLevelHolder(ISecurityLevelHolder securityLevelHolder) {
        this.securityLevelHolder = securityLevelHolder;
    }

    /**
     * Maps a numeric level to its combo item: 30, 20 and 10 select levels 4, 3 and 2, and any
     * other value, such as 0 or an unlisted 15, falls back to level 1.
     */
    protected void setSelectedSecurityIndexBySecurityLevel(int securityLevel) {
        if (securityLevel == 30) {
            cmbSecurityLevel.setSelectedItem(securityLevel4);
        } else if (securityLevel == 20) {
            cmbSecurityLevel.setSelectedItem(securityLevel3);
        } else if (securityLevel == 10) {
            cmbSecurityLevel.setSelectedItem(securityLevel2);
        } else {
            cmbSecurityLevel.setSelectedItem(securityLevel1);
        }
    }


    /**
     * Because the dialog is modal, setVisible blocks until the user closes it. Null settings give
     * a null result, and the username and password entered become fresh credentials for the
     * definition rather than the stored credentials field.
     */
    private IConnectionDefinition showConnectionDialog() {
        ConnectionDialog connectionDialog =
                new ConnectionDialog(getDRAVANIXServiceUrl(), clientContext.getConfigManager(), clientContext.getProxyResolver(), this);
        connectionDialog.setModal(true);
        connectionDialog.setVisible(true);

        ConnectionSettings connectionSettings = connectionDialog.getConnectionSettings();
        HttpConnectionDefinition definition = null;
        // resource access will now use the credentials given in the connection dialog.
        if (connectionSettings != null) {
            UsernameAndPasswordCredentials credentials 
                    = new UsernameAndPasswordCredentials(connectionSettings.getUsername(),
                                                         connectionSettings.getPassword());
            definition = new HttpConnectionDefinition(
                    connectionSettings.getServerAddress(), credentials);
        }
        return definition;
    }

    /**
     * The finished, in-progress and paused states all lock the text fields, disable the combo
     * where the policy permits it and detach the context menu; they differ only in the upload
     * panel's own switch and, for paused, the hasBeenPaused flag.
     */
    public void switchToFinishedState() {
        setEditable(false);
        setEnabled(false);

        txtSubject.removeMouseListener(popupListenerContextMenu);
        txtMessage.removeMouseListener(popupListenerContextMenu);
        txtEmail.removeMouseListener(popupListenerContextMenu);

        uploadPanel.switchToFinishedState();
    }

    /**
     * Same locking as the finished state; only the upload panel's switch differs.
     */
    public void switchToInProgressState() {
        setEditable(false);
        setEnabled(false);

        txtSubject.removeMouseListener(popupListenerContextMenu);
        txtMessage.removeMouseListener(popupListenerContextMenu);
        txtEmail.removeMouseListener(popupListenerContextMenu);

        uploadPanel.switchToInProgressState();
    }

    /**
     * Reverses the locking states: it re-enables the text fields, the combo where allowed, and the
     * item table's file table and buttons. It also reattaches the context menu, which is added
     * without a check, so it relies on a preceding locking switch having removed it.
     */
    public void switchToNewState() {
        log.debug("Switching to state new in {}", getClass().getSimpleName());
        setEditable(true);
        setEnabled(true);

        AbstractItemTablePanel internalItemTablePanel = uploadPanel.getInternalItemTablePanel();
        internalItemTablePanel.getInternalFileTable().setEnabled(true);
        internalItemTablePanel.getInternalButtonAddItem().setEnabled(true);
        internalItemTablePanel.getInternalButtonUserConnectionSettings().setEnabled(true);

        txtSubject.addMouseListener(popupListenerContextMenu);
        txtMessage.addMouseListener(popupListenerContextMenu);
        txtEmail.addMouseListener(popupListenerContextMenu);

        uploadPanel.switchToNewState();
    }

    /**
     * Unlike the other locking switches, this one records the pause, which makes a later doUpload
     * a resume.
     */
    public void switchToPausedState() {
        setEditable(false);
        setEnabled(false);
        hasBeenPaused = true;

        txtSubject.removeMouseListener(popupListenerContextMenu);
        txtMessage.removeMouseListener(popupListenerContextMenu);
        txtEmail.removeMouseListener(popupListenerContextMenu);

        uploadPanel.switchToPausedState();
    }

    /**
     * do some generic validation, like e-mail address valid checking etc.
     * 
     * @return true if valid data was specified in panel.
     */
    @Override
    public boolean validateInput() {
        // Checks run in the order recipients, files, security filtering, subject, body length and
        // end-to-end account; the first failure shows an error on its field and returns false.
        String emailAddresses = txtEmail.getText();
        if (StringUtils.isEmpty(emailAddresses)) {
            showError(txtEmail, Messages.LBL_NO_RECIPIENT);
            return false;
        }

        // use swing validation handler with client
        String[] addresses = null;
        try {
            // Null or an empty array both count as invalid input; an unknown address instead
            // raises RecipientNotFoundException, handled below.
            addresses = validationHandler.parseAndValidateRecipientList(emailAddresses);
            if (addresses == null || addresses.length == 0) {
                showError(txtEmail, Messages.LBL_EMAIL_INVALID);
                return false;
            }

            // determine whether files are attached and which security level is selected
            boolean filesAdded = getInternalUploadPanel().getInternalItemTablePanel().getItems().length > 0;
            ITooltipAwareComboItem selectedItem =
                (ITooltipAwareComboItem) cmbSecurityLevel.getSelectedItem();
            Assert.notNull(selectedItem, "currently no item is selected, so no security level can be validated");
            int securityLevel = (Integer) selectedItem.getValue();

            // Without files, a delivery needs isAllowDeliveriesWithoutFiles and an explicit
            // confirmation, and at level 20 the confirmation text gains an extra hint. Declining
            // resets the form to the NEW state and fails validation.
            if (!filesAdded) {
            	if (!isAllowDeliveriesWithoutFiles) {
            		showError(uploadPanel, Messages.LBL_FILES_EMPTY);
            		return false;
            	}
            	
            	String confirmationMsg = Messages.MSG_SEND_WITH_NO_FILES_ATTACHED;
            	String confirmationTitle = Messages.TITLE_SEND_WITH_NO_FILES_ATTACHED;
            	
            	if (securityLevel == 20) {
            		confirmationMsg += Messages.TIP_SEND_WITH_NO_FILES_ATTACHED_AND_LEVEL_3;
            	}
            	
            	if (!DialogFactory.confirmDecision(confirmationTitle, confirmationMsg)) {
    				switchToNewState();
    				return false;
    			}
            }
            
            // Recipients are filtered at level 20 only when files are attached, at level 30
            // always, and at levels 0 and 10 never. For example, level 20 without files skips
            // filtering, while level 30 without files still filters and fails if nothing remains.
            if ((securityLevel >= 20 && filesAdded) || securityLevel >= 30) {
                addresses = validationHandler.filterRecipients(securityLevel, addresses);
                if (addresses == null || addresses.length == 0) {
                    showError(txtEmail, Messages.LBL_RECIPIENTS_WITHOUT_E2E_ENABLED);
                    return false;
                }
            }
            // Stored before the subject and body checks, so a later failure still leaves these
            // recipients and the rewritten recipient field in place.
            recipients = addresses;
        } catch (RecipientNotFoundException ex) {
            // The literal {address} placeholder in the message is replaced by the address the
            // exception reports.
            showError(txtEmail,
                Messages.LBL_RECIPIENT_ADDRESS_INVALID.replaceAll("\\{address\\}", ex.getAddress()));
            return false;
        } catch (Exception ex) {
            // Every other exception is logged with the raw recipient text and reported as a
            // recipient that needs an account.
            log.warn("Error while validating input for recipients {}", emailAddresses, ex);
            showError(txtEmail, Messages.LBL_RECIPIENT_NEEDS_ACCOUNT);
            return false;
        }

        // Autocompletion is paused while the field is rewritten programmatically, and turned back
        // on only if it was on before.
        boolean autocompleteWasEnabled = false;
        if ((autocompleteDecorator != null) && autocompleteDecorator.isEnabled()) {
            autocompleteDecorator.setEnabled(false);
            autocompleteWasEnabled = true;
        }

        // Replaces the user's text with the accepted addresses joined by semicolons, so after
        // filtering the field shows only the recipients that will actually be used.
        txtEmail.setText(StringUtil.concat(Arrays.asList(addresses), ";"));

        if (autocompleteWasEnabled) {
            autocompleteDecorator.setEnabled(true);
        }

        String txtSubjectText = txtSubject.getText();
        if (StringUtils.isEmpty(txtSubjectText)) {
            showError(txtSubject, Messages.LBL_SUBJECT_MISSING);
            return false;
        } else if (txtSubjectText.length() > MAX_SUBJECT_LENGTH) {
            String errMsg = String.format(Messages.LBL_SUBJECT_MAX_CHARS, MAX_SUBJECT_LENGTH);
            showError(txtSubject, errMsg);
            return false;
        }

        String txtMessageText = txtMessage.getTextArea().getText();
        // Compares the raw text's char count with maxBodySize; under the 65536 fallback, a
        // 65537-char message fails and a 65536-char one passes.
        if (txtMessageText.length() > maxBodySize) {
            String errMsg = String.format(Messages.LBL_MESSAGE_MAX_CHARS, maxBodySize);
            showError(txtMessage.getTextArea(), errMsg);
            return false;
        }

        // security levels from 20 on require an end-to-end enabled account
        ITooltipAwareComboItem securityLevelItem =
                (ITooltipAwareComboItem) cmbSecurityLevel.getSelectedItem();
        int securityLevel = ((Integer) securityLevelItem.getValue()).intValue();

        // Levels 20 and above need an end-to-end account. If the user lacks one, the registration
        // dialog opens and the user is checked again after createAndOpen returns; only an account
        // that now qualifies publishes ClientEventSecupassActivated and lets validation pass.
        if (securityLevel >= 20 && !UserHelper.isE2EAccount(clientContext.getUser(true))) {
            RegisterDialog registerDialog = new RegisterDialog(getDRAVANIXClient());
            registerDialog.createAndOpen();
            if (!UserHelper.isE2EAccount(clientContext.getUser(true))) {
                return false;
            } else {
                getDRAVANIXClient().getPublisher().publish(new ClientEventSecupassActivated());
            }
        }

        return true;
    }
}
