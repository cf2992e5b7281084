package com.dravanix.client.swing.panel;

import com.dravanix.client.IClientContext;
import com.dravanix.client.swing.util.ControlIdUtil;
import com.dravanix.client.swing.util.ShareHelper;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

import lombok.Setter;

/**
 * A body panel providing a notification panel around the header of the displayed panel.
 * 
 */
public abstract class AbstractBodyNotificationPanel extends AbstractBodyPanel {

    private static final long serialVersionUID = -4456384521968396227L;

    /** Flag for indicating if the notification panel should be created and displayed. */
    @Setter
    private boolean createNotificationPanel = false;

    /**
     * Flag for indicating the state of the {@link AbstractBodyPanel#setCreateHeader(boolean)} property of the parent
     * class.
     */
    private boolean parentCreateHeaderState = true;

    public AbstractBodyNotificationPanel() {
    }

    public AbstractBodyNotificationPanel(IClientContext client) {
        super(client);
    }

    /**
     * Creates the content of the panel.
     * 
     */
    @Override
    protected void createContent() {
        // Create a header panel if the wrapping panel should create a notification panel
        this.parentCreateHeaderState = this.isCreateHeader();
        // The notification strip lives inside the header, so the header is forced on. The caller's
        // own choice is saved first because createHeadContent reads it to decide whether to draw
        // the standard header row.
        if (createNotificationPanel && !this.parentCreateHeaderState) {
            setCreateHeader(true);
        }

        super.createContent();

        // Rest the creation header state to the previous values as the notification panel was added.
        if (createNotificationPanel) {
            // Restoring the flag means a later createContent call again sees the caller's setting
            // instead of the forced true.
            setCreateHeader(this.parentCreateHeaderState);
        }
    }

    /**
     * Creates the header content.
     * 
     * @param pnlHeader the panel which will contain the header content
     */
    @Override
    protected void createHeadContent(final JPanel pnlHeader) {
        JPanel pnlHeadHost = new JPanel(new GridBagLayout());
        pnlHeadHost.setName(ControlIdUtil.createControlID("PanelHeadHost", this.getClass()));
        JPanel pnlNotification = new JPanel(new GridBagLayout());
        pnlNotification.setName(ControlIdUtil.createControlID("PanelNotification", this.getClass()));

        pnlHeadHost.setBackground(pnlHeader.getBackground());

        // Add the header panel if the internal created header panel should be displayed
        int gridY = 0;
        // With the standard header off, the notification takes row 0. Otherwise it goes to row 1,
        // below the host panel.
        if (parentCreateHeaderState) {
            super.createHeadContent(pnlHeadHost);
            pnlHeader.add(pnlHeadHost,
                    ShareHelper.createGridBagConstraints(GridBagConstraints.HORIZONTAL, 0, gridY, 1.0d, 0.0d));
            gridY++;
        }

        // Use the border of the received panel on the host panel and remove the border of the received panel
        pnlHeadHost.setBorder(pnlHeader.getBorder());
        pnlHeader.setBorder(BorderFactory.createEmptyBorder());

        if (createNotificationPanel) {
            createNotificationPanel(pnlNotification);
            pnlHeader.add(pnlNotification,
                    ShareHelper.createGridBagConstraints(GridBagConstraints.HORIZONTAL, 0, gridY, 1.0d, 0.0d));
        }
    }

    /**
     * Creates the notification panel.
     * 
     * @param pnlNotification the notification panel
     */
    protected abstract void createNotificationPanel(JPanel pnlNotification);
}
