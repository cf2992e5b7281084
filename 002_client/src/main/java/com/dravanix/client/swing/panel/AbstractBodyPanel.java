package com.dravanix.client.swing.panel;

import com.dravanix.client.IClientContext;
import com.dravanix.client.swing.icon.FontAwesomeUtil;
import com.dravanix.client.swing.util.ControlIdUtil;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import jiconfont.IconCode;
import jiconfont.icons.font_awesome.FontAwesome;
import jiconfont.swing.IconFontSwing;

import lombok.Setter;
import lombok.extern.log4j.Log4j2;

/**
 * A panel providing a dynamic header content line header.
 * 
 */
@Log4j2
public abstract class AbstractBodyPanel extends AbstractHeadAndBodyPanel {

    private static final long serialVersionUID = -3885129309960346586L;

    /**
     * Used whenever no headerLogoIcon has been set.
     */
    private static final IconCode DEFAULT_LOGO = FontAwesome.LOCK;

    /** The displayed icon in the logo slot of the header. */
    @Setter
    private IconCode headerLogoIcon = null;

    /** The displayed icon color in the logo slot of the header. */
    private Color headerLogoColor = null;

    /** The displayed text in the header panel. */
    private String headerText = null;

    /** The displayed status text in the header panel. By default it is displayed to the right side. */
    private String statusText = null;

    /** The {@link SwingConstants} alignment used by the header text. */
    private int headerTextAlignment = -1;

    /** The {@link SwingConstants} alignment used by the status text. */
    private int statusTextAlignment = -1;

    /** The {@link JLabel} showing the logo icon. */
    private JLabel lblHeaderLogo;

    /** The {@link JLabel} showing the header text. */
    private JLabel lblHeaderText;

    /** The {@link JLabel} showing the status header text. */
    private JLabel lblHeaderStatusText;

    /**
     * Constructor for a body panel.
     * 
     */
    public AbstractBodyPanel() {
    }

    /**
     * Constructor for a body panel.
     * 
     * @param client the {@link IClientContext} instance
     */
    public AbstractBodyPanel(final IClientContext client) {
        super(client);
    }

    /**
     * Provides the dynamic panel specific body content.
     * 
     * @param pnlBody the panel containing the panel specific content
     */
    @Override
    protected abstract void createBodyContent(final JPanel pnlBody);

    /**
     * Provides the default header component (logo, text and status text).
     * 
     */
    @Override
    protected void createHeadContent(final JPanel pnlHead) {
        GridBagConstraints gbc = null;

        //
        // Add logo to the header
        //
        this.lblHeaderLogo = new JLabel();
        this.lblHeaderLogo.setName(ControlIdUtil.createControlID("LabelHeaderLogo", this));

        // Without a custom icon, the default logo and colour are used and any stored
        // headerLogoColor is ignored.
        if (headerLogoIcon == null) {
            FontAwesomeUtil.addIcon(this.lblHeaderLogo, DEFAULT_LOGO, FontAwesomeUtil.FONT_SIZE_LARGE, FontAwesomeUtil.DRAVANIX_COLOR);
        } else {
            Color color = (headerLogoColor == null) ? FontAwesomeUtil.DRAVANIX_COLOR : headerLogoColor;
            FontAwesomeUtil.addIcon(this.lblHeaderLogo, headerLogoIcon, FontAwesomeUtil.FONT_SIZE_LARGE, color);
        }
        // Margin to the header
        this.lblHeaderLogo.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        // Column 0 has no fill or weight, so the logo keeps its preferred size.
        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.fill = GridBagConstraints.NONE;
        gbc.weightx = 0.0d;
        gbc.weighty = 0.0d;
        gbc.insets = new Insets(0, 0, 0, 0);
        pnlHead.add(this.lblHeaderLogo, gbc);

        //
        // Add text to the header
        //
        this.lblHeaderText = new JLabel("", SwingConstants.LEFT);
        // The literal name "#scaled" replaces a per-class control ID, so this label shares that
        // name with other labels.
        this.lblHeaderText.setName("#scaled");
        this.lblHeaderText.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        Font font = this.lblHeaderText.getFont();
        // Bold 16 pt, derived from the label's default font.
        font = font.deriveFont(Font.BOLD, 16.0f);
        this.lblHeaderText.setFont(font);
        if (this.headerText != null) {
            this.lblHeaderText.setText(this.headerText);
        }
        // -1 means no alignment was set, and the label keeps the LEFT alignment from its
        // constructor.
        if (this.headerTextAlignment != -1) {
            this.lblHeaderText.setHorizontalAlignment(this.headerTextAlignment);
        }

        gbc = new GridBagConstraints();
        gbc.gridx = 1;
        gbc.gridy = 0;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        // Weights are fixed at creation. With no status alignment set, the header and status
        // labels both weigh 10 and split spare width evenly, e.g. 200 px spare gives 100 px each.
        // If setStatusText ran beforehand, the header weighs 0 and the status label takes all 200
        // px.
        if (statusTextAlignment == -1) {
            // Take whole width until status text is displayed
            gbc.weightx = 10.0d;
        }
        gbc.weighty = 0.0d;
        gbc.insets = new Insets(0, 0, 0, 0);
        pnlHead.add(this.lblHeaderText, gbc);

        //
        // Add status text to the header panel
        //
        this.lblHeaderStatusText = new JLabel("", SwingConstants.RIGHT);
        this.lblHeaderStatusText.setName(ControlIdUtil.createControlID("LabelStatusText", this));
        this.lblHeaderStatusText.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        // -1 leaves the RIGHT alignment given in the constructor.
        if (statusTextAlignment != -1) {
            this.lblHeaderStatusText.setHorizontalAlignment(statusTextAlignment);
        }
        if (statusText != null) {
            this.lblHeaderStatusText.setText(statusText);
        }

        gbc = new GridBagConstraints();
        gbc.gridx = 2;
        gbc.gridy = 0;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.weightx = 10.0d;
        gbc.weighty = 0.0d;
        gbc.insets = new Insets(0, 0, 0, 0);
        pnlHead.add(this.lblHeaderStatusText, gbc);
    }

    @Override
    public void resetErrors() {
        super.resetErrors();
    }

    /**
     * Updates the icon in the header logo. Can be invoked before the panel is created.
     * 
     * @param icon the new icon
     * @param color the icon color, default color will be used if <code>null</code>
     */
    public void setHeaderLogo(final IconCode icon, final Color color) {
        this.headerLogoIcon = icon;
        this.headerLogoColor = color;

        // Before the header exists, only the fields are stored and createHeadContent applies them.
        // Afterwards the live label is updated at the same size 30 used at creation.
        if (this.lblHeaderLogo != null) {
            Color iconColor = (color != null) ? color : FontAwesomeUtil.DRAVANIX_COLOR;
            Icon iconInternal = IconFontSwing.buildIcon(icon, FontAwesomeUtil.FONT_SIZE_LARGE, iconColor);
            this.lblHeaderLogo.setIcon(iconInternal);
        }
    }

    /**
     * Updates the icon in the header logo. Can be invoked before the panel is created.
     * 
     * @param icon the name of the new icon
     */
    public void setHeaderLogo(final IconCode icon) {
        setHeaderLogo(icon, null);
    }

    /**
     * Updates the text in the header panel with the specified text and the specified alignment.
     * Can be invoked before the panel is created.
     * 
     * @param headerText the text to be displayed in the header panel
     * @param textAlignment the alignment to be used for displaying the text (see {@link SwingConstants})
     */
    public void setHeaderText(final String headerText, final int textAlignment) {
        this.headerText = headerText;
        this.headerTextAlignment = textAlignment;

        if (this.lblHeaderText != null) {
            // A null text is still stored, but the shown label keeps its old text and alignment.
            if (headerText == null) {
                return;
            }

            this.lblHeaderText.setText(headerText);
            this.lblHeaderText.setHorizontalAlignment(textAlignment);
        }
    }

    /**
     * Updates the text in the header panel with the specified text. The text is aligned to the left.
     * Can be invoked before the panel is created.
     * 
     * @param text the text to be displayed in the header panel
     */
    public void setHeaderText(final String text) {
        setHeaderText(text, SwingConstants.LEFT);
    }

    /**
     * Updates the status text with the specified text. The text is aligned to the right.
     * Can be invoked before the panel is created.
     * 
     * @param statusText the text to be displayed in the status panel
     */
    public void setStatusText(final String statusText) {
        // Calling this before creation sets statusTextAlignment, which removes the header text's
        // extra weight in createHeadContent.
        setStatusText(statusText, SwingConstants.RIGHT);
    }

    /**
     * Updates the text in the status panel with the specified text and the specified alignment.
     * Can be invoked before the panel is created.
     * 
     * @param statusText the text to be displayed in the status panel
     * @param textAlignment the alignment to be used for displaying the text (see {@link SwingConstants})
     */
    public void setStatusText(final String statusText, final int textAlignment) {
        this.statusText = statusText;
        this.statusTextAlignment = textAlignment;

        if (this.lblHeaderStatusText != null) {
            // As with the header text, null leaves the shown status label untouched while the
            // stored text and alignment are replaced.
            if (statusText == null) {
                return;
            }

            this.lblHeaderStatusText.setText(statusText);
            this.lblHeaderStatusText.setHorizontalAlignment(textAlignment);
        }
    }

    @Override
    public void showError(Component parent, String localizedText) {
        // Every error shown through this panel is logged at error level before the superclass
        // displays it.
        log.error("UI handled error occurred: {}", localizedText);
        super.showError(parent, localizedText);
    }
}
