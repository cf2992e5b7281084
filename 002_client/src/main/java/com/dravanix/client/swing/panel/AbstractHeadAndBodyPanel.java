package com.dravanix.client.swing.panel;

import com.dravanix.client.IClientContext;
import com.dravanix.client.Messages;
import com.dravanix.client.swing.icon.FontAwesomeUtil;
import com.dravanix.client.swing.ui.IconProvider;
import com.dravanix.client.swing.util.ControlIdUtil;
import com.dravanix.config.manager.IConfigManager;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.KeyListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

import jiconfont.icons.font_awesome.FontAwesome;

import lombok.Getter;
import lombok.Setter;
import lombok.extern.log4j.Log4j2;

/**
 * A JPanel implementation providing an configurable head, body and footer panel.
 * 
 */
@Log4j2
public abstract class AbstractHeadAndBodyPanel extends AbstractPanel {

    private static final long serialVersionUID = -1811942669708754450L;

    /** The panel wrapping the body and footer panel. */
    private JPanel pnlBodyWrapper;

    /** The panel containing the panel specific components. */
    private JPanel pnlBody;

    /** The panel containing the optional global footer panel. */
    private JPanel pnlFooterBody;

    /** The panel containing the dynamic panel content. */
    private JPanel pnlPrimaryBody;

    /** The panel containing the optional success content panel. */
    private JPanel pnlSuccessBody;

    /** The header panel. */
    private JPanel pnlHeader;

    /** Flag for indicating if the header of the dynamic panel should be created and displayed. */
    @Setter
    @Getter
    private boolean createHeader = true;

    /** Flag for indicating if the body margins of the dynamic panel should be created. */
    @Setter
    @Getter
    private boolean createBodyMargins = true;

    /** Flag for indicating if the success panel should be created and displayed. */
    @Setter
    private boolean createSuccessView = false;

    /** Flag for indicating if footer panel should be created. */
    @Setter
    private boolean createFooter = false;

    /** The heading text displayed in the success panel. */
    private String successHeading;

    /** The optional hint text displayed under the success heading. */
    private String successText;

    /** The success icon label. */
    private JLabel successIcon;

    /** The success heading label. */
    private JLabel successHeadingLabel;

    /** The success text label. */
    private JTextPane successTextPane;

    /** The close button of the success view. */
    private JButton successCloseButton;

    /** The button used executing the defined action. */
    private JButton successActionButton;

    /** Flag to show or hide the close button in the success view. */
    @Setter
    private boolean showSuccessCloseButton = false;

    /** The success action button's text. */
    @Setter
    private String successActionText;

    /** The success close button's text. */
    @Setter
    private String successCloseText;

    /** The button panel for the success panel. */
    private JPanel successButtonWrapper;

    /**
     * The optional key listener for the success panel. The listener will be added to the success heading label and
     * the success text pane.
     */
    private transient KeyListener successViewKeyListener;

    /** The blocking loading bar icon. */
    private JLabel loadingBarIcon;

    /** The client's context. */
    private IClientContext client;

    /** The insets used for the footer layout (default: all == 0). */
    @Setter
    private Insets footerInsets = new Insets(0, 0, 0, 0);

    /**
     * Constructor for a head and body panel.
     * 
     */
    public AbstractHeadAndBodyPanel() {
    }

    /**
     * Constructor for a head and body panel.
     * 
     * @param client the {@link IClientContext} instance
     */
    public AbstractHeadAndBodyPanel(final IClientContext client) {
        // Only this constructor sets the client. createFooterContent dereferences it, so panels
        // with a footer must be built with a client.
        this.client = client;
    }

    /**
     * Provides the panel specific body content.
     * 
     * @param pnlBody the panel containing the panel specific content
     */
    abstract void createBodyContent(final JPanel pnlBody);

    /**
     * Creates the content of the panel.
     * 
     */
    @Override
    protected void createContent() {
        this.setLayout(new GridBagLayout());
        this.setBorder(new EmptyBorder(0, 0, 0, 0));

        //
        // Create the header panel if creating of the header was not disabled (see setCreateHeader(boolean))
        //
        if (createHeader) {
            this.pnlHeader = new JPanel();
            this.pnlHeader.setName(ControlIdUtil.createControlID("PanelHeader", this.getClass()));
            this.pnlHeader.setBackground(Color.WHITE);
            this.pnlHeader.setLayout(new GridBagLayout());
            // Add panel to the dynamic panel
            GridBagConstraints gbcPnlHeader = new GridBagConstraints();
            gbcPnlHeader.gridx = 0;
            gbcPnlHeader.gridy = 0;
            gbcPnlHeader.gridwidth = 1;
            gbcPnlHeader.gridheight = 1;
            gbcPnlHeader.fill = GridBagConstraints.BOTH;
            gbcPnlHeader.weightx = 0.0d;
            gbcPnlHeader.weighty = 0.0d;
            gbcPnlHeader.insets = new Insets(0, 0, 0, 0);
            this.add(pnlHeader, gbcPnlHeader);

            // This runs only after the background is set and the panel is added, since subclasses
            // copy the header's background and border.
            createHeadContent(pnlHeader);
        }

        //
        // Body panel (defaults to a BorderLayout, enables footer on the lower edge)
        //
        this.pnlBodyWrapper = new JPanel(new BorderLayout());
        this.pnlBodyWrapper.setName(ControlIdUtil.createControlID("PanelBodyWrapper", this.getClass()));

        // Create card panel for handling success view
        this.pnlBody = new JPanel(new CardLayout());
        this.pnlBody.setName(ControlIdUtil.createControlID("PanelBody", this.getClass()));
        this.pnlBody.setBorder(new EmptyBorder(0, 0, 0, 0));

        // Add panel to the dynamic panel
        GridBagConstraints gbcPnlBody = new GridBagConstraints();
        gbcPnlBody.gridx = 0;
        gbcPnlBody.gridy = 1;
        gbcPnlBody.fill = GridBagConstraints.BOTH;
        gbcPnlBody.weightx = 1.0d;
        gbcPnlBody.weighty = 1.0d;
        // Margins of 15 px above and below and 20 px at each side surround the body wrapper,
        // footer included.
        if (createBodyMargins) {
            gbcPnlBody.insets = new Insets(15, 20, 15, 20);
        } else {
            gbcPnlBody.insets = new Insets(0, 0, 0, 0);
        }

        pnlBodyWrapper.add(pnlBody, BorderLayout.CENTER);

        // The footer and the loading bar label exist only if createFooter was true when
        // createContent ran.
        if (createFooter) {
            pnlFooterBody = new JPanel(new GridBagLayout());
            pnlFooterBody.setName(ControlIdUtil.createControlID("PanelFooterBody", this.getClass()));

            createFooterContent(pnlFooterBody);
            pnlBodyWrapper.add(pnlFooterBody, BorderLayout.PAGE_END);
        }

        // Add primary body panel to the global body panel
        add(pnlBodyWrapper, gbcPnlBody);

        pnlPrimaryBody = new JPanel(new GridBagLayout());
        pnlPrimaryBody.setName(ControlIdUtil.createControlID("PanelPrimaryBody", this.getClass()));

        // Add body content
        createBodyContent(pnlPrimaryBody);

        // Adding the body as primary item
        pnlBody.add(pnlPrimaryBody, BorderLayout.PAGE_START);

        // The success card is added second, so the last() call in showSuccessView reaches it.
        // Without it, the primary body is the only card and stays shown.
        if (createSuccessView) {
            // Create the success panel
            this.pnlSuccessBody = new JPanel(new GridBagLayout());
            createSuccessContent(pnlSuccessBody);

            pnlBody.add(pnlSuccessBody, BorderLayout.PAGE_END);
        }
    }

    /**
     * Creates the footer panel.
     * 
     * @param footer the panel containing the footer components
     */
    private void createFooterContent(final JPanel footer) {
        // Version information
        IConfigManager configManager = client.getConfigManager();

        String tooltipText = client.getConnectionDefinition().getBaseURLString();
        String version = configManager.findValueString("dravanix.version");
        String text = Messages.LBL_DRAVANIX_SECUTRANSFER + " " + version;

        JLabel lblVersion = new JLabel(text);
        lblVersion.setName("#scaled");
        lblVersion.setForeground(FontAwesomeUtil.DRAVANIX_COLOR);
        lblVersion.setToolTipText(tooltipText + " : " + text);

        GridBagConstraints gbcLblVersion = new GridBagConstraints();
        gbcLblVersion.fill = GridBagConstraints.NONE;
        // footerInsets applies only to the version label and must be set before createContent.
        gbcLblVersion.insets = footerInsets;
        footer.add(lblVersion, gbcLblVersion);

        //
        // Blocking loading bar
        //
        JPanel pnlFiller = new JPanel();
        pnlFiller.setName(ControlIdUtil.createControlID("PanelFiller", this.getClass()));
        pnlFiller.setOpaque(false);

        // Filler after version label
        gbcLblVersion.gridx = 1;
        gbcLblVersion.insets = new Insets(0, 0, 0, 0);
        gbcLblVersion.fill = GridBagConstraints.HORIZONTAL;
        // The filler takes all spare width and pushes the loading bar to the right edge. The
        // version label and the bar keep their preferred size.
        gbcLblVersion.weightx = 10.0d;
        footer.add(pnlFiller, gbcLblVersion);

        // Blocking loading bar
        GridBagConstraints gbcLoadingBar = new GridBagConstraints();
        gbcLoadingBar.insets = new Insets(0, 0, 0, 20);
        gbcLoadingBar.anchor = GridBagConstraints.EAST;

        // Load the image to a label
        this.loadingBarIcon = createBlockingLoadingBar();
        footer.add(loadingBarIcon, gbcLoadingBar);
    }

    /**
     * Creates the blocking loading bar for the footer panel ({@link #createFooterContent(JPanel)}).
     * 
     * @return a {@link JLabel} instance containing the loading bar icon
     */
    private JLabel createBlockingLoadingBar() {
        // Load the image into a icon
        final ImageIcon loadingIcon = IconProvider.getInstance().getLoadingBarIcon();

        JLabel lblLoadingBar = new JLabel();
        lblLoadingBar.setName(ControlIdUtil.createControlID("blockingLoadingBarIcon", this));
        lblLoadingBar.setIcon(loadingIcon);
        // Hidden until showBlockingLoadingBar(true) is called.
        lblLoadingBar.setVisible(false);
        // The label becomes the observer, so an animated image repaints this label as its frames
        // change.
        loadingIcon.setImageObserver(lblLoadingBar);
        return lblLoadingBar;
    }

    /**
     * Shows or hides the loading bar in the footer panel. May be executed on any thread.
     * 
     * @param show <code>true</code> if the loading bar should be shown, <code>false</code> if not.
     */
    public void showBlockingLoadingBar(final boolean show) {
        // The change runs later on the event dispatch thread, not before this returns.
        // loadingBarIcon is null unless a footer was created.
        SwingUtilities.invokeLater(() -> {
            loadingBarIcon.setVisible(show);
        });
    }

    /**
     * Provides the panel specific header content.
     * 
     * @param pnlHeader the panel containing the header content of the panel
     */
    abstract void createHeadContent(final JPanel pnlHeader);

    /**
     * Creates the content of the success panel.
     * 
     * @param pnlSuccess the panel containing the success content
     */
    protected void createSuccessContent(final JPanel pnlSuccess) {
        //
        // The icon displayed on the left side
        //
        this.successIcon = new JLabel();
        successIcon.setName(ControlIdUtil.createControlID("IconSuccess", this));
        FontAwesomeUtil.addIcon(successIcon, FontAwesome.CHECK_CIRCLE, FontAwesomeUtil.FONT_SIZE_XXL, FontAwesomeUtil.SUCCESS_COLOR);

        // This one constraints object is reused for every add below, so each add inherits fields
        // set earlier. Later adds, including those into pnlText, keep the icon's insets (0, 10,
        // 20, 10). When a heading exists, pnlText also gets weighty 0, HORIZONTAL fill and WEST
        // anchor.
        GridBagConstraints gbc = new GridBagConstraints();

        // Panel to heavy the text panel to the center
        JPanel pnlIconPadding = new JPanel();
        pnlIconPadding.setName(ControlIdUtil.createControlID("IconPadding", this.getClass()));
        pnlIconPadding.setOpaque(false);
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.weightx = 10.0d;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.anchor = GridBagConstraints.WEST;
        // The padding in column 0 and the text in column 2 both weigh 10, so spare width is split
        // evenly and the text starts near the middle. For example, 400 px spare gives 200 px to
        // each.
        pnlSuccess.add(pnlIconPadding, gbc);

        gbc.gridx = 1;
        gbc.gridy = 0;
        // Icon should only take its size
        gbc.weightx = 0.0d;
        // The icon is stretched vertically but keeps its width. Weighty 10 lets row 0 take spare
        // height over the button row, which weighs 0.
        gbc.weighty = 10.0d;
        gbc.fill = GridBagConstraints.VERTICAL;

        gbc.insets = new Insets(0, 10, 20, 10);
        gbc.anchor = GridBagConstraints.NORTHWEST;

        pnlSuccess.add(successIcon, gbc);

        //
        // The text displayed in the center of the panel
        //
        JPanel pnlText = new JPanel(new GridBagLayout());

        // Top to bottom message layout
        pnlText.setName(ControlIdUtil.createControlID("MessageSuccess", this.getClass()));

        // Text content will derive from the same shared height
        gbc.weightx = 10.0d;
        gbc.weighty = 10.0d;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.anchor = GridBagConstraints.NORTHWEST;

        // The heading label exists only if a heading was set before creation. setSuccessHeading
        // afterwards can update it but cannot add it.
        if (successHeading != null) {
            // The success heading
            this.successHeadingLabel = new JLabel(successHeading);

            // Plain text for the heading
            Font font = this.successHeadingLabel.getFont();
            font = font.deriveFont(Font.PLAIN, 18.0f);
            this.successHeadingLabel.setFont(font);
            this.successHeadingLabel.setName("#scaled");

            gbc.gridx = 0;
            gbc.gridy = 0;
            // Heading should not expand vertically
            gbc.weighty = 0.0d;
            gbc.fill = GridBagConstraints.HORIZONTAL;
            gbc.anchor = GridBagConstraints.WEST;

            // Attach optionally defined key listener
            if (successViewKeyListener != null) {
                successHeadingLabel.addKeyListener(successViewKeyListener);
            }

            pnlText.add(successHeadingLabel, gbc);
        }

        // Same rule for the text pane and setSuccessText.
        if (successText != null) {
            // The success text (may be hidden by caller)
            this.successTextPane = new JTextPane();
            successTextPane.setName(ControlIdUtil.createControlID("TextPaneSuccess", this));
            this.successTextPane.setText(successText);
            successTextPane.setEditable(false);
            successTextPane.setOpaque(false);

            // Non bold text for the hint
            Font font = successTextPane.getFont();
            font = font.deriveFont(Font.PLAIN, 12.0f);
            successTextPane.setFont(font);
            successTextPane.setName("#scaled");

            // Attach optionally defined key listener
            if (successViewKeyListener != null) {
                successTextPane.addKeyListener(successViewKeyListener);
            }

            gbc.gridx = 0;
            gbc.gridy = 1;

            pnlText.add(successTextPane, gbc);
        }

        gbc.gridx = 2;
        gbc.gridy = 0;
        pnlSuccess.add(pnlText, gbc);

        //
        // The panel containing the optional buttons in the bottom
        //
        this.successButtonWrapper = new JPanel(new GridBagLayout());
        // Left to right button hierarchy
        GridBagConstraints gbcButtonPanel = new GridBagConstraints();
        gbcButtonPanel.gridx = 0;
        gbcButtonPanel.gridy = 1;
        // Spans all three columns of row 1, under the icon and the text.
        gbcButtonPanel.gridwidth = 3;
        gbcButtonPanel.fill = GridBagConstraints.BOTH;
        gbcButtonPanel.weightx = 100.0d;
        gbcButtonPanel.weighty = 0.0d;
        pnlSuccess.add(successButtonWrapper, gbcButtonPanel);

        // Filler panel to move buttons to the right
        JPanel pnlSuccessFiller = new JPanel();
        pnlSuccessFiller.setOpaque(false);
        // Filler at the beginning of the button list
        GridBagConstraints gbcSuccessButtonPanel = new GridBagConstraints();
        gbcSuccessButtonPanel.gridx = 0;
        gbcSuccessButtonPanel.gridy = 0;
        // The filler takes all spare width, pushing the buttons to the right.
        gbcSuccessButtonPanel.weightx = 10.0d;
        gbcSuccessButtonPanel.fill = GridBagConstraints.HORIZONTAL;
        gbcSuccessButtonPanel.anchor = GridBagConstraints.WEST;
        successButtonWrapper.add(pnlSuccessFiller, gbcSuccessButtonPanel);

        // The action button is created only if successActionText was set before creation.
        if (successActionText != null) {
            this.successActionButton = new JButton(successActionText);

            // Calls the action callback method
            this.successActionButton.addActionListener(event -> {
                successActionButtonCallback();
            });
            // Margin at the end of the action button
            GridBagConstraints gbcSuccessActionButton = new GridBagConstraints();
            gbcSuccessActionButton.gridx = 1;
            gbcSuccessActionButton.gridy = 0;
            gbcSuccessActionButton.insets = new Insets(0, 0, 0, 20);
            gbcSuccessActionButton.fill = GridBagConstraints.NONE;
            gbcSuccessActionButton.anchor = GridBagConstraints.EAST;
            successButtonWrapper.add(successActionButton, gbcSuccessActionButton);
        }

        // Optional close button
        if (showSuccessCloseButton) {
            this.successCloseButton = new JButton(Messages.LBL_CLOSE);

            // A custom close text replaces the default close label.
            if (successCloseText != null) {
                successCloseButton.setText(successCloseText);
            }
            // Calls the close callback method
            this.successCloseButton.addActionListener(event -> {
                successCloseButtonCallback();
            });
            // Margin at the end of the close button
            GridBagConstraints gbcSuccessCloseButton = new GridBagConstraints();
            gbcSuccessCloseButton.gridx = 2;
            gbcSuccessCloseButton.gridy = 0;
            gbcSuccessCloseButton.fill = GridBagConstraints.NONE;
            gbcSuccessCloseButton.anchor = GridBagConstraints.EAST;
            gbcSuccessCloseButton.insets = new Insets(0, 0, 0, 20);

            successButtonWrapper.add(successCloseButton, gbcSuccessCloseButton);
        }
    }

    /**
     * Nothing to do here so far.
     * 
     */
    @Override
    public void destroy() {
    }

    /**
     * @return the {@link IClientContext} instance which is used by the session
     */
    public IClientContext getClientContext() {
        return this.client;
    }

    /**
     * Sets the heading of the success panel.
     * 
     * @param heading the heading of the success panel
     */
    public void setSuccessHeading(final String heading) {
        this.successHeading = heading;
        // Without an existing label, the heading takes effect only when the success view is
        // created later.
        if (this.successHeadingLabel != null) {
            this.successHeadingLabel.setText(this.successHeading);
        }
    }

    /**
     * Sets the text of the success panel.
     * 
     * @param text the text of the success panel
     */
    public void setSuccessText(final String text) {
        this.successText = text;
        if (this.successTextPane != null) {
            this.successTextPane.setText(this.successText);
        }
    }

    /**
     * Takes effect only if set before createContent, because existing heading and text components
     * are not updated.
     */
    public void setSuccessViewKeyListener(KeyListener successViewKeyListener) {
        this.successViewKeyListener = successViewKeyListener;
    }

    /**
     * Shows the success view.
     * 
     */
    public void showSuccessView() {
        log.debug("Switching to success view");

        // Switch to the last card (the success view)
        CardLayout cl = (CardLayout) pnlBody.getLayout();
        // Must run after createContent, since pnlBody is created there.
        cl.last(pnlBody);
    }

    /**
     * Callback method for the success action button. This method is called if the button is pressed.
     * The button is only created if {@link #successActionText} is set.
     */
    public void successActionButtonCallback() {
        // Empty hook for subclasses, called from the button's action listener on the event
        // dispatch thread.
        log.debug("Success action callback called");
    }

    /**
     * Callback method for the success close button. This method is called if the close button is pressed.
     * The button is only created if {@link #showSuccessCloseButton} is set.
     */
    public void successCloseButtonCallback() {
        // Same as the action callback, for the close button.
        log.debug("Success close callback called");
    }
}
