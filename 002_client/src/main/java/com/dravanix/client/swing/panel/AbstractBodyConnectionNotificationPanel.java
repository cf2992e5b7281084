/*
 * Supplies the red insecure-connection warning strip that the notification base class adds below
 * the optional header, when that notification flag is set. The parent's createHeadContent hands
 * this method an empty GridBagLayout panel, and the label is placed in its only cell. Concrete
 * subclasses inherit this content.
 */
package com.dravanix.client.swing.panel;

import com.dravanix.client.IClientContext;
import com.dravanix.client.Messages;
import com.dravanix.client.swing.util.ControlIdUtil;
import com.dravanix.client.swing.util.ShareHelper;
import com.dravanix.client.swing.util.SwingResourceManager;

import java.awt.Color;
import java.awt.Insets;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import lombok.NoArgsConstructor;

/**
 * A body notification panel indicating a insecure connection to the server.
 * 
 */
@NoArgsConstructor
public abstract class AbstractBodyConnectionNotificationPanel extends AbstractBodyNotificationPanel {

    private static final long serialVersionUID = -2310693722057549331L;

    /**
     * Passes the client context up the chain to AbstractHeadAndBodyPanel.
     */
    public AbstractBodyConnectionNotificationPanel(final IClientContext client) {
        super(client);
    }

    /**
     * Creates the notification panel containing information about an insecure connection.
     * 
     * @param pnlNotification the notification panel
     */
    @Override
    protected void createNotificationPanel(final JPanel pnlNotification) {
        pnlNotification.setBackground(new Color(0xCF, 0x2A, 0x27));
        ImageIcon infoIcon = SwingResourceManager.getIcon("/img/rounded/error-16x16.png");
        JLabel lblText = new JLabel(Messages.LBL_INSECURE_CONNECTION_WARNING, infoIcon, SwingConstants.LEFT);
        // The control id is built from the concrete subclass, so each subclass gets a distinct
        // label name.
        lblText.setName(ControlIdUtil.createControlID("LabelConnection", this.getClass()));
        lblText.setForeground(Color.WHITE);

        // The insets give 4 pixels above and below the label and 20 at each side.
        pnlNotification.add(lblText,
                ShareHelper.createGridBagConstraints(SwingConstants.LEFT, 0, 0, 1.0d, 0.0d, new Insets(4, 20, 4, 20)));
    }
}
