/*
 * Builds the client's main tabbed window and keeps its tabs in step with the logged-in user, the
 * launch parameters and the SecuPass state. The constructor registers event listeners through
 * ClientRegisteredListeners. createBodyContent creates the ClientPanel and calls initTabs, which
 * either opens a lone download tab or runs handleFullMode. In full mode each tab is first added as
 * a pending placeholder bean, then a SwingWorker builds the real tab on the event thread with
 * invokeAndWait and swaps it in through updateContent. Tab activation triggers checkTabsState, and
 * reinitTabs rebuilds everything after resetting the client publisher.
 */
package com.dravanix.client.swing;

import com.dravanix.client.IClientContext;
import com.dravanix.client.Messages;
import com.dravanix.client.parameters.IClientParamProvider;
import com.dravanix.client.swing.dialog.ClientSettingsDialog;
import com.dravanix.client.swing.dialog.RegisterDialog;
import com.dravanix.client.swing.panel.AbstractBodyPanel;
import com.dravanix.client.swing.panel.ChangePasswordPanel;
import com.dravanix.client.swing.panel.ClientPanel;
import com.dravanix.client.swing.panel.ClientTabPanel;
import com.dravanix.client.swing.panel.DownloadPanel;
import com.dravanix.client.swing.panel.client.ClientContentPanelBuilder;
import com.dravanix.client.swing.panel.client.ClientRegisteredListeners;
import com.dravanix.client.swing.redistribution.RedistributionHandler;
import com.dravanix.client.swing.share.ShareTransferUI;
import com.dravanix.client.swing.share.ShareUI;
import com.dravanix.client.swing.ui.IClientContentPanel;
import com.dravanix.client.swing.util.ClientContentPanelBean;
import com.dravanix.client.swing.util.ControlIdUtil;
import com.dravanix.model.IUser;
import com.dravanix.service.IAccountService;
import com.dravanix.service.IConfigService;
import com.dravanix.user.UserHelper;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

import lombok.Getter;
import lombok.Setter;
import lombok.extern.log4j.Log4j2;

import org.apache.commons.lang3.StringUtils;

/**
 * Main UI class for rendering client's main frame.<br/>
 * It is a mixing place for: tabs, shares service, upload service, settings.
 */
@Log4j2
public class DRAVANIXClient extends AbstractBodyPanel
{
	public static final Dimension PREFERRED_DIMENSION = new Dimension(1024, 768);
	private static final long serialVersionUID = 7486169334817161201L;

	/**
	 * Values of the "activeTab" launch parameter that handleActiveTab matches; any other value
	 * selects nothing.
	 */
	private static final String ACTIVE_DATAROOM = "dataroom";

	private static final String ACTIVE_UPLOAD = "upload";

	private static final String ACTIVE_CHANGE_SECUPASS = "changePassword";

	private static final String ACTIVE_SET_SECUPASS = "setPassword";

	/**
	 * Created in createBodyContent; every method here that delegates to it depends on that having
	 * run first.
	 */
	@Getter
	private ClientPanel tabbedPanel;

	@Getter
	private IClientParamProvider paramProvider;

	@Getter
	private RedistributionHandler redistributionHandler;

	@Getter
	private ClientContentPanelBuilder builder;

	private ClientRegisteredListeners listeners;

	private IConfigService configService;

	private String username;

	/**
	 * Starts from the user's E2E flag in the constructor; handleFullMode reads it to decide
	 * whether the redistribution tab is shown and its listener registered.
	 */
	@Setter
	@Getter
	private boolean secupassActivated;

    public DRAVANIXClient(IClientContext clientContext, IClientParamProvider paramProvider)
    {
        super(clientContext);
		setCreateHeader(false);
		setCreateFooter(true);
		setFooterInsets(new Insets(0, 30, 20, 0));
		setCreateBodyMargins(false);

		this.paramProvider = paramProvider;

		this.listeners = new ClientRegisteredListeners(this);
		this.redistributionHandler = new RedistributionHandler(getClientContext());
		this.builder = new ClientContentPanelBuilder(this);

		// The SecuPass listener is registered only for users without E2E enabled. The change,
		// notification and traffic listeners below are registered in every case, and reinitTabs
		// registers those four again after a publisher reset.
		this.secupassActivated = clientContext.getUser().isE2eEnabled();
		if (!this.secupassActivated)
		{
			listeners.initSecupassListener();
		}

		listeners.initSecuPassChangeListener();
		listeners.initAddNotificationListener();
		listeners.initRemoveNotificationListener();
		listeners.initTrafficEventListener();

		// initTabs reads this service to decide whether the dataroom tab is enabled, so it must be
		// set before tab creation runs.
		this.configService = clientContext.getServiceInstance(IConfigService.class);
	}

	/**
	 * Add tab to panel
	 */
	public void addContent(ClientContentPanelBean contentBean)
	{
		tabbedPanel.addContent(contentBean);
	}

	/**
	 * Add notification panel
	 */
	public void addNotification(JPanel notificationPanel)
	{
		tabbedPanel.addNotification(notificationPanel);
	}

	/**
	 * Runs on every tab activation through the ClientPanel override in createBodyContent. Each tab
	 * whose panel implements IClientContentPanel and asks to close when out of focus is removed,
	 * unless it is the active tab. Example: with the share transfer tab open and no upload tab,
	 * switching to the dataroom tab removes the share transfer tab and adds a fresh upload tab
	 * with no ticket in its place.
	 */
	public void checkTabsState()
	{
		boolean recreateUpload = false;
		for (ClientContentPanelBean clientContentPanelBean : tabbedPanel.getContentBeans())
		{
			if (clientContentPanelBean.getPanel() instanceof IClientContentPanel)
			{
				IClientContentPanel panel = (IClientContentPanel) clientContentPanelBean.getPanel();
				if (panel.isCloseIfOutOfFocus() && clientContentPanelBean.getId() != tabbedPanel.getActiveTab().getId())
				{
					tabbedPanel.removeTab(clientContentPanelBean.getId());
					if (clientContentPanelBean.getId() == ClientContentPanelBuilder.TAB_SHARE_TRANSFER && tabbedPanel.findTab(ClientContentPanelBuilder.TAB_UPLOAD) == null)
					{
						recreateUpload = true;
					}
				}
			}
		}

		if (recreateUpload)
		{
			ClientContentPanelBean contentPanelBean = builder.createUploadTab(null);
			addContent(contentPanelBean);
		}
	}

	/**
	 * Replaces the upload tab's content with a new upload panel that has no ticket, and brings
	 * that tab to the front.
	 */
	public void createAnotherUpload()
	{
		ClientContentPanelBean contentPanelBean = builder.createUploadTab(null);

		tabbedPanel.updateContent(contentPanelBean);
		tabbedPanel.setActiveTab(ClientContentPanelBuilder.TAB_UPLOAD);
	}

	@Override
	protected void createBodyContent(JPanel container)
	{
		// Weights of 100 on both axes with BOTH fill let the tab panel take all spare space in the
		// container.
		GridBagConstraints gbcTabs = new GridBagConstraints();
		gbcTabs.gridx = 0;
		gbcTabs.gridy = 0;
		gbcTabs.fill = GridBagConstraints.BOTH;
		gbcTabs.weightx = 100.0;
		gbcTabs.weighty = 100.0;

		tabbedPanel = new ClientPanel()
		{
			private static final long serialVersionUID = 1728711314079604704L;

			@Override
			protected void tabActivated(int index)
			{
				checkTabsState();
			}
		};
		// The status line shows the logged-in user name, which getUsername looks up once and
		// caches.
		String text = Messages.MSG_SHARE_LOGGED_IN_AS + " %s";
		tabbedPanel.setStatusText(String.format(text, getUsername()));
		tabbedPanel.create();
		tabbedPanel.setName(ControlIdUtil.createControlID("PanelTabbed", getClass()));
		JLabel settingsButton = tabbedPanel.getInternalSettingsButton();
		MouseListener mouseListener = createSettingsButtonListener();
		settingsButton.addMouseListener(mouseListener);
		settingsButton.setName(ControlIdUtil.createControlID("ButtonSettings", getClass()));

		container.add(tabbedPanel, gbcTabs);
		// Runs last because initTabs adds content to tabbedPanel, which only exists from this
		// point on; the "activeTab" parameter picks the first tab to show.
		initTabs(paramProvider.getParameter("activeTab"));
	}

	/**
	 * Create listener for settings button
	 */
	public MouseListener createSettingsButtonListener()
	{
		// Only mouseClicked reacts; it opens the settings dialog with no tab class requested.
		return new MouseListener()
		{
			@Override
			public void mouseReleased(MouseEvent e)
			{}

			@Override
			public void mousePressed(MouseEvent e)
			{}

			@Override
			public void mouseExited(MouseEvent e)
			{}

			@Override
			public void mouseEntered(MouseEvent e)
			{}

			@Override
			public void mouseClicked(MouseEvent e)
			{
				showSettingsDialog();
			}
		};
	}

	/**
	 * Caches the name from IAccountService on the first call; if the service returns null, the
	 * lookup repeats on the next call.
	 */
	protected String getUsername()
	{
		if (this.username == null)
		{
			IAccountService service = getClientContext().getServiceInstance(IAccountService.class);
			this.username = service.getLoggedInUsername();
		}

		return this.username;
	}

	/**
	 * Handler for activation
	 */
	private void handleActiveTab(String active, boolean isSharesEnabled, boolean isUploadEnabled, IUser user)
	{
		// Example: "upload" selects the upload tab only when upload is enabled for the user, and
		// "changePassword" opens settings on the password panel. "setPassword" opens the register
		// dialog later on the event thread, unless the dataroom tab is active or the user already
		// has an E2E account.
		log.info("Handling active tab '{}'", active);
		if (isSharesEnabled && ACTIVE_DATAROOM.equals(active))
		{
			tabbedPanel.setActiveTab(ClientContentPanelBuilder.TAB_DATAROOM);
		}
		else if (isUploadEnabled && ACTIVE_UPLOAD.equals(active))
		{
			tabbedPanel.setActiveTab(ClientContentPanelBuilder.TAB_UPLOAD);
		}
		else if (ACTIVE_CHANGE_SECUPASS.equals(active))
		{
			showSettingsDialog(ChangePasswordPanel.class);
		}
		else if (ACTIVE_SET_SECUPASS.equals(active))
		{
			ClientTabPanel activeTab = tabbedPanel.getActiveTab();
			boolean secupassTabActive = activeTab != null && activeTab.getId() == ClientContentPanelBuilder.TAB_DATAROOM;
			if (!secupassTabActive && !UserHelper.isE2EAccount(user))
			{
				log.info("SecuPass not enabled, opening dialog to register");
				SwingUtilities.invokeLater(() -> new RegisterDialog(getClientContext()).createAndOpen());
			}
		}
	}


	/**
	 * Handler for creation of tabs
	 */
	private void handleFullMode(String activeTab, IUser user, Boolean shareViewEnabled, boolean uploadEnabled, String sharePublicUuid, String uploadTicketUuid, ClientPanel rootPanel)
	{
		log.info("Handling full mode for tab '{}'", activeTab);

		// The dataroom tab needs both the UI user role and the dataroom group role, in addition to
		// the shares setting.
		if (shareViewEnabled)
		{
			log.info("Shares are enabled");
			if (user.isMemberOfRole("ROLE_UI_USER"))
			{
				if (user.isMemberOfRole("config.group.datarooms"))
				{
					ClientContentPanelBean sharePanel = builder.getPendingBean(ClientContentPanelBuilder.TAB_DATAROOM);
					addContent(sharePanel);
					// The worker's background thread waits on invokeAndWait while the real tab is
					// built on the event thread, so all Swing work stays on that thread. The share
					// transfer and activate-tab listeners are registered together with the tab.
					// Errors are only logged, which leaves the placeholder in place.
					SwingWorker<Void, Void> swingWorker = new SwingWorker<Void, Void>()
					{
						@Override
						protected Void doInBackground() throws Exception
						{
							try
							{
								SwingUtilities.invokeAndWait(() -> {
									ClientContentPanelBean sharePanel = builder.createSharesTab();
									listeners.initShareTransferListener();
									listeners.initActivateTabListener();

									updateContent(sharePanel);
									rootPanel.revalidate();
								});
							}
							catch (Exception e1)
							{
								log.error("Exception occurred", e1);
							}
							return null;
						}
					};
					swingWorker.execute();
				}
			}
		}

		if (uploadEnabled)
		{
			log.info("Upload is enabled");
			// Same placeholder-then-worker pattern as the dataroom tab. The ticket UUID from the
			// launch parameters goes to the builder, and when it is present the upload tab is
			// selected at once.
			ClientContentPanelBean pendingBean = builder.getPendingBean(ClientContentPanelBuilder.TAB_UPLOAD);
			addContent(pendingBean);
			SwingWorker<Void, Void> swingWorker = new SwingWorker<Void, Void>()
			{
				@Override
				protected Void doInBackground() throws Exception
				{
					try
					{
						SwingUtilities.invokeAndWait(() -> {
							ClientContentPanelBean contentBean = builder.createUploadTab(uploadTicketUuid);
							updateContent(contentBean);
							rootPanel.revalidate();
						});
					}
					catch (Exception e1)
					{
						log.error("Exception occurred", e1);
					}
					return null;
				}
			};
			swingWorker.execute();

			if (StringUtils.isNotEmpty(uploadTicketUuid))
			{
				tabbedPanel.setActiveTab(ClientContentPanelBuilder.TAB_UPLOAD);
			}
		}
		// A public share UUID adds an upload viewer tab, built the same way, and selects it.
		if (StringUtils.isNotEmpty(sharePublicUuid))
		{
			ClientContentPanelBean pendingBean = builder.getPendingBean(ClientContentPanelBuilder.TAB_UPLOAD_VIEWER);
			addContent(pendingBean);
			SwingWorker<Void, Void> swingWorker = new SwingWorker<Void, Void>()
			{
				@Override
				protected Void doInBackground() throws Exception
				{
					try
					{
						SwingUtilities.invokeAndWait(() -> {
							ClientContentPanelBean contentBean = builder.createUploadViewerTab();
							updateContent(contentBean);
							rootPanel.revalidate();
						});
					}
					catch (Exception e1)
					{
						log.error("Exception occurred", e1);
					}
					return null;
				}
			};
			swingWorker.execute();

			tabbedPanel.setActiveTab(ClientContentPanelBuilder.TAB_UPLOAD_VIEWER);
		}
		// Stays false when the check throws, so a failed check never adds the redistribution tab.
		boolean redistributionRequired = false;
		try
		{
			redistributionRequired = redistributionHandler.isRedistributionRequired();
		}
		catch (Exception e)
		{
			log.error("Cannot check if redistribution is required", e);
		}
		boolean secupassActivated = isSecupassActivated();

		log.debug("Checking for secupass activated and redistribution required: {}/{}", secupassActivated, redistributionRequired);
		// The redistribution tab appears only when SecuPass is active and redistribution is
		// required.
		if (secupassActivated && redistributionRequired)
		{
			ClientContentPanelBean redistributionPanel = builder.getPendingBean(ClientContentPanelBuilder.TAB_REDISTRIBUTION);
			addContent(redistributionPanel);
			SwingWorker<Void, Void> swingWorker = new SwingWorker<Void, Void>()
			{
				@Override
				protected Void doInBackground() throws Exception
				{
					try
					{
						SwingUtilities.invokeAndWait(() -> {
							ClientContentPanelBean rp = builder.createRedistributionTab();
							updateContent(rp);
							rootPanel.revalidate();
						});
					}
					catch (Exception e1)
					{
						log.error("Exception occurred", e1);
					}
					return null;
				}
			};
			swingWorker.execute();
		}
		// Redistribution takes priority over the requested tab. Example: activeTab "upload" with
		// SecuPass active and redistribution required skips handleActiveTab and selects the
		// redistribution tab. If either condition is false, "upload" is handled normally.
		if (StringUtils.isNotEmpty(activeTab) && (!isSecupassActivated() || !redistributionRequired))
		{
			handleActiveTab(activeTab, shareViewEnabled, uploadEnabled, user);
		}
		else if (isSecupassActivated() && redistributionRequired)
		{
			tabbedPanel.setActiveTab(ClientContentPanelBuilder.TAB_REDISTRIBUTION);
		}

		// Registered whenever SecuPass is active, even when no redistribution is pending now.
		if (isSecupassActivated())
		{
			listeners.initRedistributionListener();
		}
	}

	/**
	 * Initialization of tabs.
	 */
	private void initTabs(String activeTab)
	{
		IUser user = getClientContext().getUser();
        // The shares setting comes from configuration, while upload availability depends only on
        // the sender role.
        Boolean isShareViewEnabled = (Boolean) configService.findValue("config.group.datarooms.enabled");
		boolean isUploadEnabled = user.isMemberOfRole("ROLE_SENDER");

		//
		// Specific tab modes
		//
		String deliveryUuid = paramProvider.getParameter("deliveryUuid");
		String sharePublicUuid = paramProvider.getParameter("shareUuid");
		String uploadTicketUuid = paramProvider.getParameter("dravanixUploadTicketUuid");

		ClientPanel rootPanel = tabbedPanel;
		log.info("Initializing tabs for user '{}'", user.getEmail());
		// A delivery UUID switches to download-only mode: just the download tab is added, and none
		// of the full-mode tabs (shares, upload, viewer, redistribution) are created.
		if (StringUtils.isNotEmpty(deliveryUuid))
		{
			log.info("Delivery uuid [{}] is provided", deliveryUuid);

			ClientContentPanelBean downloadPanel = builder.createDownloadTab();
			addContent(downloadPanel);
		}
		else
		{
			handleFullMode(activeTab, user, isShareViewEnabled, isUploadEnabled, sharePublicUuid, uploadTicketUuid, rootPanel);
		}
	}

	/**
	 * Checks if any transfer is in progress
	 * @return <code>true</code> if share, upload, share transfer or download is in progress, <code>false</code> otherwise
	 */
	public boolean isTransferInProgress()
	{
		// Checks the share, upload, share transfer and download panels in that order and returns
		// true at the first busy one. A panel the builder has not created is null and is skipped.
		// For shares, any registered progress handler counts as a running transfer.
		ClientContentPanelBuilder builder = getBuilder();
		ShareUI sharePanel = builder.getSharePanel();

		if (sharePanel != null)
		{
			if (!sharePanel.getParallelProgressHandler().getProgressHandlers().isEmpty())
			{
				return true;
			}
		}

		DRAVANIXUploadClientUI uploadPanel = builder.getUploadPanel();
		if (uploadPanel != null)
		{
			if (uploadPanel.isInProgress())
			{
				return true;
			}
		}

		ShareTransferUI shareTransferPanel = builder.getShareTransferPanel();
		if (shareTransferPanel != null)
		{
			if (shareTransferPanel.isInProgress())
			{
				return true;
			}
		}

		DownloadPanel downloadPanel = builder.getDownloadPanel();
		if (downloadPanel != null && downloadPanel.isInProgress())
		{
			return true;
		}

		return false;
	}

	/**
	 * Rendering tabs from scratch
	 */
	public void reinitTabs()
	{
		// Runs later on the event thread. The active tab's id is read before all tabs are removed.
		// initTabs then runs with no requested tab, so handleActiveTab is not called. Finally, the
		// saved id is made active again.
		SwingUtilities.invokeLater(() -> {
			log.info("Reinitializing tabs");

			IClientContext ctx = getClientContext();
			// The publisher is reset, so the SecuPass change, notification and traffic listeners
			// are registered again right after.
			ctx.getPublisher().reset();

			listeners.initSecuPassChangeListener();
			listeners.initAddNotificationListener();
			listeners.initRemoveNotificationListener();
			listeners.initTrafficEventListener();

			int activeTabIndex = this.tabbedPanel.getActiveTab().getId();
			tabbedPanel.removeAllTabs();
			initTabs(null);

			tabbedPanel.setActiveTab(activeTabIndex);
		});
	}

	/**
	 * Removing notification panel
	 */
	public void removeNotification(JPanel panel)
	{
		tabbedPanel.removeNotification(panel);
	}

	private void showSettingsDialog()
	{
		showSettingsDialog(null);
	}

	private void showSettingsDialog(Class<? extends JPanel> showTabClass)
	{
		IClientContext clientContext = getClientContext();
		// The user and its E2E flag are read on the calling thread before the dialog is built on
		// the event thread. A null tab class comes from the overload used by the settings button.
		IUser user = (IUser) clientContext.getUser(true);
		boolean e2eEnabled = user.isE2eEnabled();

		SwingUtilities.invokeLater(() -> {
			ClientSettingsDialog clientSettings = new ClientSettingsDialog(this, clientContext, e2eEnabled);
			// Being modal, setVisible blocks until the dialog is closed.
			clientSettings.setModal(true);
			clientSettings.setActiveTab(showTabClass);
			clientSettings.setVisible(true);
		});
	}
	
	/**
	 * The workers in handleFullMode call this to swap each pending placeholder for its built tab.
	 */
	public void updateContent(ClientContentPanelBean bean)
    {
    	log.debug("Updating content for bean {}", bean.getId());
    	tabbedPanel.updateContent(bean);
    }
}
