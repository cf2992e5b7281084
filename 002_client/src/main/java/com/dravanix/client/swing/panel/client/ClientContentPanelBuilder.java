/*
 * Builds the content for the client window's tabs and keeps a reference to the panel behind each
 * one. Each create method builds a panel from the owner's client context and, for most tabs, its
 * parameter provider, then stores it in a field. It wraps the panel with a fixed tab index, icon
 * and label in a ClientContentPanelBean. The getters return the most recently built panel of each
 * kind, so other code such as the registered event listeners can refresh or inspect it.
 * getPendingBean returns beans with the same index, icon and label around a placeholder panel, for
 * tabs whose real content is not built yet.
 */
package com.dravanix.client.swing.panel.client;

import com.dravanix.client.ClientContextImpl;
import com.dravanix.client.Messages;
import com.dravanix.client.clients.builder.DRAVANIXDownloadClientBuilder;
import com.dravanix.client.clients.builder.DRAVANIXRedistributionClientBuilder;
import com.dravanix.client.clients.builder.DRAVANIXSharesClientBuilder;
import com.dravanix.client.clients.builder.DRAVANIXUploadClientBuilder;
import com.dravanix.client.clients.builder.DRAVANIXUploadViewerClientBuilder;
import com.dravanix.client.swing.DRAVANIXClient;
import com.dravanix.client.swing.DRAVANIXUploadClientUI;
import com.dravanix.client.swing.DRAVANIXUploadViewerClientUI;
import com.dravanix.client.swing.panel.DownloadPanel;
import com.dravanix.client.swing.panel.PlaceholderContentPanel;
import com.dravanix.client.swing.panel.dialog.RedistributionDialogPanel;
import com.dravanix.client.swing.share.ShareTransferUI;
import com.dravanix.client.swing.share.ShareUI;
import com.dravanix.client.swing.util.ClientContentPanelBean;
import com.dravanix.client.util.SecurityLevelHolder;
import com.dravanix.model.INode;
import com.dravanix.service.IConfigService;
import com.dravanix.util.ConvertUtil;

import java.util.List;

import javax.swing.SwingUtilities;

import jiconfont.IconCode;
import jiconfont.icons.font_awesome.FontAwesome;

import lombok.extern.log4j.Log4j2;

@Log4j2
public class ClientContentPanelBuilder {

    /**
     * Upload and share transfer share the envelope icon, so only the tab label tells those two
     * tabs apart.
     */
    public static final IconCode DATAROOM_ICON = FontAwesome.FOLDER_OPEN;
    public static final IconCode UPLOAD_ICON = FontAwesome.ENVELOPE;
    public static final IconCode UPLOAD_VIEWER_ICON = FontAwesome.SHARE;
    public static final IconCode REDISTRIBUTION_ICON = FontAwesome.CHECK_SQUARE;
    public static final IconCode DOWNLOAD_ICON = FontAwesome.DOWNLOAD;
    public static final IconCode SHARE_TRANSFER_ICON = FontAwesome.ENVELOPE;

    /**
     * The tab indices are the keys the tabbed panel uses in setActiveTab and removeTab, so each
     * value must stay unique. TAB_SHARE_TRANSFER has no placeholder in getPendingBean.
     */
    public static final int TAB_DATAROOM = 0;
    public static final int TAB_UPLOAD = 1;
    public static final int TAB_UPLOAD_VIEWER = 2;
    public static final int TAB_REDISTRIBUTION = 3;
    public static final int TAB_DOWNLOAD = 4;
    public static final int TAB_SHARE_TRANSFER = 5;
    private DRAVANIXClient owner;

    //Panels
    private ShareUI sharePanel;
    private DRAVANIXUploadClientUI uploadPanel;
    private DRAVANIXUploadViewerClientUI uploadViewerPanel;
    private RedistributionDialogPanel redistributionPanel;
    private ShareTransferUI shareTransferPanel;
    private DownloadPanel downloadPanel;

    public ClientContentPanelBuilder(DRAVANIXClient owner) {

        this.owner = owner;
    }

    /**
     * Clearing the field first means a failed createPanel leaves null rather than the previous
     * panel. The exception is only logged, so the tab bean is still returned.
     */
    public ClientContentPanelBean createDownloadTab() {
        downloadPanel = null;

        try {
            downloadPanel = DRAVANIXDownloadClientBuilder.createPanel( (ClientContextImpl ) owner.getClientContext(), owner.getParamProvider(), false );
        } catch (Exception e) {
            log.error("Error during creation of download panel", e);
        }

        // Content is filled later on the Swing event thread, so the bean is returned before the
        // panel has content. The lambda reads the downloadPanel field as it is when the task runs.
        SwingUtilities.invokeLater(() -> DRAVANIXDownloadClientBuilder.createContent(downloadPanel, owner.getParamProvider()));

        return new ClientContentPanelBean(TAB_DOWNLOAD, DOWNLOAD_ICON, Messages.LBL_TAB_DOWNLOAD, downloadPanel);

    }

    /**
     * Follows the same reset, try and log pattern as the download tab, but has no separate content
     * step. A failed creation yields a bean with a null panel, and getRedistributionPanel then
     * stays null.
     */
    public ClientContentPanelBean createRedistributionTab() {
        redistributionPanel = null;

        try {
            redistributionPanel = DRAVANIXRedistributionClientBuilder.createPanel((ClientContextImpl) owner.getClientContext());
        } catch (Exception e) {
            log.error("Error during creation of redistribution panel", e);
        }

        return new ClientContentPanelBean(TAB_REDISTRIBUTION, REDISTRIBUTION_ICON, Messages.LBL_TAB_REDISTRIBUTE, redistributionPanel);
    }

    /**
     * The minimum and maximum expiration days arrive in min, max order, which the share transfer
     * listener must match when it calls this method.
     */
    public ClientContentPanelBean createShareTransferTab(List<INode> nodes, boolean recipientCompletionLookupServerSide, boolean allowCustomExpirationPeriod, int minExpirationPeriodDays, int maxExpirationPeriodDays, int initialSecurityLevel) {
        shareTransferPanel = new ShareTransferUI((ClientContextImpl) owner.getClientContext() ,nodes);
        shareTransferPanel.setRecipientCompletionLookupServerSide(recipientCompletionLookupServerSide);
        shareTransferPanel.setAllowCustomExpirationPeriod(allowCustomExpirationPeriod);
        shareTransferPanel.setMaxExpirationPeriodDays(maxExpirationPeriodDays);
        shareTransferPanel.setMinExpirationPeriodDays(minExpirationPeriodDays);
        shareTransferPanel.setInitialSecurityLevel(initialSecurityLevel);
        // The security level holder is backed by the config service looked up from the client
        // context.
        IConfigService serviceInstance = owner.getClientContext().getServiceInstance(IConfigService.class);
        SecurityLevelHolder holder = new SecurityLevelHolder(serviceInstance);
        shareTransferPanel.setSecurityLevelHolder(holder);
        // create() runs only after every setter, so the panel is built with all of these settings
        // applied.
        shareTransferPanel.create();

        return new ClientContentPanelBean(TAB_SHARE_TRANSFER, SHARE_TRANSFER_ICON, Messages.LBL_TAB_SHARE_TRANSFER, shareTransferPanel);

    }

    /**
     * There is no try block here, so a failure in createPanel propagates to the caller and leaves
     * sharePanel unchanged.
     */
    public ClientContentPanelBean createSharesTab() {
        sharePanel = DRAVANIXSharesClientBuilder.createPanel((ClientContextImpl) owner.getClientContext(), owner.getParamProvider());

        return new ClientContentPanelBean(TAB_DATAROOM, DATAROOM_ICON, Messages.LBL_TAB_SHARE, sharePanel);

    }

    /**
     * Unlike the other tabs, a creation failure is rethrown as IllegalStateException. This
     * guarantees uploadPanel is non-null before content is created and the success listener is
     * attached.
     */
    public ClientContentPanelBean createUploadTab(String name) {
        uploadPanel = null;

        try {
            uploadPanel = DRAVANIXUploadClientBuilder.createPanel((ClientContextImpl) owner.getClientContext(), owner.getParamProvider());
        }
        catch (Exception e)
        {
            throw new IllegalStateException("can not create panel", e);
        }
        DRAVANIXUploadClientBuilder.createContent(uploadPanel, name, owner.getParamProvider());

        // A successful upload asks the owner to start another upload.
        uploadPanel.setSuccessActionListener(event -> owner.createAnotherUpload());

        return new ClientContentPanelBean(TAB_UPLOAD, UPLOAD_ICON, Messages.LBL_TAB_UPLOAD, uploadPanel);

    }

    public ClientContentPanelBean createUploadViewerTab() {
        uploadViewerPanel = null;

        try {
            uploadViewerPanel = DRAVANIXUploadViewerClientBuilder.createPanel((ClientContextImpl) owner.getClientContext(), owner.getParamProvider());
        } catch (Exception e) {
            log.error("Error during creation of uploadViewer panel", e);
        }

        // createContent runs even if createPanel failed, and it takes no arguments.
        DRAVANIXUploadViewerClientBuilder.createContent();

        // The "addRecipients" parameter picks the tab label, with false as the fallback value
        // passed to the converter, so the plain upload viewer label is the default.
        boolean addRecipients = ConvertUtil.convertToBoolean(owner.getParamProvider().getParameter("addRecipients"), false );
        String title = Messages.LBL_TAB_UPLOAD_VIEWER;
        if (addRecipients)
        {
            title = Messages.LBL_TAB_UPLOAD_VIEWER_RECIPIENTS;
        }

        return new ClientContentPanelBean(TAB_UPLOAD_VIEWER, UPLOAD_VIEWER_ICON, title, uploadViewerPanel);

    }

    /**
     * Returns null before createDownloadTab has run, or when the last creation failed.
     */
    public DownloadPanel getDownloadPanel() {
        return downloadPanel;
    }

    /**
     * The placeholder is built before the index is checked. For example, index 3 yields a
     * redistribution bean around the placeholder, while 5 (share transfer) or any unknown index
     * returns null. The upload viewer placeholder always uses the plain label, whatever
     * addRecipients says.
     */
    public ClientContentPanelBean getPendingBean(int index) {
        PlaceholderContentPanel panel = new PlaceholderContentPanel();

        panel.create();

        if (index == TAB_DATAROOM) {

            log.debug("Getting pending for Tab Dataroom");

            return new ClientContentPanelBean(TAB_DATAROOM, DATAROOM_ICON, Messages.LBL_TAB_SHARE, panel);
        }

        if (index == TAB_DOWNLOAD) {
            log.debug("Getting pending for Tab Download");

            return new ClientContentPanelBean(TAB_DOWNLOAD, DOWNLOAD_ICON, Messages.LBL_TAB_DOWNLOAD, panel);
        }

        if (index == TAB_UPLOAD) {
            log.debug("Getting pending for Tab Upload");

            return new ClientContentPanelBean(TAB_UPLOAD, UPLOAD_ICON, Messages.LBL_TAB_UPLOAD, panel);
        }

        if (index == TAB_UPLOAD_VIEWER) {
            log.debug("Getting pending for Tab Upload Viewer");

            return new ClientContentPanelBean(TAB_UPLOAD_VIEWER, UPLOAD_VIEWER_ICON, Messages.LBL_TAB_UPLOAD_VIEWER, panel);
        }

        if (index == TAB_REDISTRIBUTION) {
            log.debug("Getting pending for Tab Redistribution");

            return new ClientContentPanelBean(TAB_REDISTRIBUTION, REDISTRIBUTION_ICON, Messages.LBL_TAB_REDISTRIBUTE, panel);
        }

        return null;
    }

    public RedistributionDialogPanel getRedistributionPanel() {
        return redistributionPanel;
    }

    public ShareUI getSharePanel() {
        return sharePanel;
    }

    public ShareTransferUI getShareTransferPanel() {
        return shareTransferPanel;
    }

    public DRAVANIXUploadClientUI getUploadPanel() {
        return uploadPanel;
    }
}
