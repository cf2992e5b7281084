package com.dravanix.client.swing.share;

import com.dravanix.async.thread.IExceptionHandler;
import com.dravanix.client.ClientContextImpl;
import com.dravanix.client.IClientContext;
import com.dravanix.client.Messages;
import com.dravanix.client.SecuPassException;
import com.dravanix.client.cache.IServiceWrapper;
import com.dravanix.client.event.IClientEventPublisher;
import com.dravanix.client.event.IDefaultClientEvent;
import com.dravanix.client.event.IScopeAwareClientEventListener;
import com.dravanix.client.event.impl.ClientEventActivateSearch;
import com.dravanix.client.event.impl.ClientEventActivateShareFilter;
import com.dravanix.client.event.impl.ClientEventAddNotification;
import com.dravanix.client.event.impl.ClientEventCreateShareTransfer;
import com.dravanix.client.event.impl.ClientEventDownloadCancel;
import com.dravanix.client.event.impl.ClientEventRefreshViews;
import com.dravanix.client.event.impl.ClientEventRemoveNotification;
import com.dravanix.client.event.impl.ClientEventUploadCancel;
import com.dravanix.client.event.impl.ClientEventUploadPaused;
import com.dravanix.client.event.impl.ClientEventViewsRefreshed;
import com.dravanix.client.swing.cache.ServiceWrapper;
import com.dravanix.client.swing.cache.ShareCache;
import com.dravanix.client.swing.component.TabbedPanel;
import com.dravanix.client.swing.dialog.ExceptionDialog;
import com.dravanix.client.swing.dialog.generic.DialogFactory;
import com.dravanix.client.swing.event.CreateShareMouseListener;
import com.dravanix.client.swing.handler.TransferEventHandler;
import com.dravanix.client.swing.handler.TransferEventListenerRegister;
import com.dravanix.client.swing.panel.AbstractBodyConnectionNotificationPanel;
import com.dravanix.client.swing.panel.ErrorPanelContainer;
import com.dravanix.client.swing.progress.DownloadStateManager;
import com.dravanix.client.swing.progress.IDownloadStateManager;
import com.dravanix.client.swing.progress.IParallelProgressCallback;
import com.dravanix.client.swing.progress.ParallelProgressHandler;
import com.dravanix.client.swing.progress.ProgressIndicatorHandler;
import com.dravanix.client.swing.progress.ProgressIndicatorHandler.ProgressMode;
import com.dravanix.client.swing.progress.ProgressIndicatorHandler.ProgressStage;
import com.dravanix.client.swing.progress.TransferManager;
import com.dravanix.client.swing.share.model.NodesListWrapper;
import com.dravanix.client.swing.share.model.OwnerListWrapper;
import com.dravanix.client.swing.share.model.ShareListWrapper;
import com.dravanix.client.swing.util.ControlIdUtil;
import com.dravanix.client.swing.util.ExceptionHandlerFactory;
import com.dravanix.client.swing.util.PermissionHelper;
import com.dravanix.client.swing.util.ShareHelper;
import com.dravanix.client.sync.dialogs.ShareSyncDialog;
import com.dravanix.client.sync.filtering.FilesSyncFilterChain;
import com.dravanix.client.sync.status.ISyncStatusManager;
import com.dravanix.client.sync.status.SyncStatusManager;
import com.dravanix.client.sync.ui.SingleFileOpenUICallback;
import com.dravanix.client.sync.ui.SynchronizationStatusProvider;
import com.dravanix.client.sync.workers.ISyncUICallback;
import com.dravanix.client.sync.workers.SyncCallbackImpl;
import com.dravanix.client.sync.workspace.IShareWorkspaceResolver;
import com.dravanix.client.sync.workspace.ShareSyncManager;
import com.dravanix.client.sync.workspace.ShareWorkspaceResolverImpl;
import com.dravanix.client.util.SecurityLevelHolder;
import com.dravanix.config.manager.IConfigManager;
import com.dravanix.exception.localization.ILocalizedException;
import com.dravanix.model.INode;
import com.dravanix.model.IShare;
import com.dravanix.model.IUser;
import com.dravanix.model.transfer.ITransferTicket;
import com.dravanix.model.transfer.IUploadTicket;
import com.dravanix.service.IAccountService;
import com.dravanix.service.IShareService;
import com.dravanix.util.SecurityUtil;

import java.awt.CardLayout;
import java.awt.Cursor;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.NoSuchElementException;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import jiconfont.icons.font_awesome.FontAwesome;

import lombok.Getter;
import lombok.Setter;
import lombok.extern.log4j.Log4j2;

import org.springframework.remoting.RemoteConnectFailureException;

/*
 * Class ShareUI (Body Panel definition for secuFT Share).
 */
@Log4j2
public class ShareUI extends AbstractBodyConnectionNotificationPanel implements IParallelProgressCallback {

	/** Event scope used for the client events of this panel. */
	public static final int EVENT_SCOPE = 0;
	
	/** Card layout id/filter for the shares table. */
	public static final String FILTER_SHARE = "filterShares";
	
	/** Card layout id/filter for the owners table. */
	public static final String FILTER_OWNER = "filterOwners";

	/** Card layout id/filter for the nodes table (search results). */
	public static final String FILTER_NODES_LIST = "filterNodesList";

	private static final long serialVersionUID = -4509666081451389878L;

	/** Flag for looking up the recipient completion for share recipients server side. */
	@Setter
	private boolean recipientCompletionLookupServerSide;

	/** Flag for providing an option to set a custom expiration date for new shares. */
	@Setter
	private boolean isAllowCustomExpirationPeriod;

	/** The maximum expiration period for new shares. */
	@Setter
	private int maxExpirationPeriodDays;

	/** The minimum expiration period for new shares. */
	@Setter
	private int minExpirationPeriodDays;

	/** App-wide service wrapper instance for share related manipulations. */
	private final IServiceWrapper serviceWrapper;
	
	/** Instance of the current exception handler. */
	private IExceptionHandler exceptionHandler;
	
	/** Instance of the secuFT Share Client context. */
	private ClientContextImpl client;
	
	/** The body panel used inside the service. */
	private JPanel bodyPanel;
	
	/** The panel used for the tab view. */
	private JPanel sharePanel;
	
	/** The panel used for notifications (if the data cannot be fetched). */
	private JPanel notificationPanel;
	
	/** Event handler for the transfer table. */
	private TransferEventHandler transferEventHandler;
	
	/** UUID of the (shared) node that must be selected on startup. */
	private String selectNodeUuidOnStartup;

	/** Base URL of the server (without trailing slash). */
	private String serverBaseUrl;
	
	/** The logged in users username. */
	private String username;
	
	/** Instance of the download state manager. */
	private transient IDownloadStateManager downloadStateManager;
	
	/** Instance of the sync status manager. */
	private transient ISyncStatusManager syncStatusManager; 

	/** The workspace resolver. */
	@Getter
	private IShareWorkspaceResolver workspaceResolver;
	
	/** The synchronization manager (main worker object for syncing shares and file items). */
	private ShareSyncManager syncManager;
	
	/** The synchronization status provider instance. */
	private SynchronizationStatusProvider synchronizationStatusProvider;
	
	/** List of active file filters. */
	private FilesSyncFilterChain fileFilters;
	
	/** Container for error related information. */
	private ErrorPanelContainer errorPanelContainer;

	/** Holds a copy of the security levels supported by the core. */
	@Setter
	private SecurityLevelHolder securityLevelHolder;

	/** Initial security level passed on to new share transfers. */
	private int initialSecurityLevel = -1;

	/** Indicates a running share synchronization (UI updates are skipped meanwhile). */
	private boolean syncInProgress;
	
	/** Available share containers maintained by the UI. */
	private Map<String, ShareContainer> shareContainers;
	
	/** The active share container instance in visibility. */
	private ShareContainer activeShareContainer;

	/** Handler for progress indicators. */
	private ParallelProgressHandler parallelProgressHandler;
	
	/**
	 * Constructor of the class ShareUI.
	 *
	 * @param client instance of the secuFT Share Client context
	 * @param serverUrl instance of the base server URL
	 */
	public ShareUI(ClientContextImpl client, String serverUrl) {
		this(client, null, serverUrl, null);
		setCreateHeader(false);
	}
	
	/**
	 * Constructor of the class ShareUI.
	 *
	 * @param client instance of the secuFT Share Client context
	 * @param selectOnStartup UUID of the node that should be selected on startup (if specified). 
	 * @param serverUrl instance of the base server URL
	 * @param filterList instance of the global file filter chain
	 */
	public ShareUI(ClientContextImpl client, String selectOnStartup, String serverUrl, FilesSyncFilterChain filterList) {
		super(client);
		setCreateHeader(false);
		// This handler is installed JVM-wide for every thread, and each new ShareUI replaces it.
		// NoSuchElementException and ThreadDeath are only logged. Other Exceptions go to this
		// panel's handler. Errors are wrapped in an Exception first. The handler is looked up when
		// the exception happens, not when it is installed.
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
			if (e instanceof NoSuchElementException) {
				log.info("{} was caught by DefaultUncaughtExceptionHandler and was ignored.", NoSuchElementException.class.getName());
			} else if (e instanceof ThreadDeath) {
				log.info("{} was caught by DefaultUncaughtExceptionHandler and was ignored.", ThreadDeath.class.getName());
			} else if (e instanceof Exception) {
				getExceptionHandler().handleException((Exception) e);
			} else {
				getExceptionHandler().handleException(new Exception(e));
			}
		});					
		
		this.client = client;
		this.serverBaseUrl = serverUrl.replaceFirst("/$", "");
		this.exceptionHandler = createExceptionHandler();
		IShareService delegate = client.getServiceInstance(IShareService.class);
		// The share cache lives on the client context. Only the first ShareUI for a context
		// creates it, and later instances reuse it.
		if (client.getShareCache() == null) {
			client.setShareCache(new ShareCache(delegate, client));			
		}
		serviceWrapper = new ServiceWrapper(client, delegate, true);
		this.selectNodeUuidOnStartup = selectOnStartup;
		this.fileFilters = filterList;
		syncStatusManager = new SyncStatusManager(getConfigManager());
		workspaceResolver = new ShareWorkspaceResolverImpl(getConfigManager());
		syncManager = new ShareSyncManager();
		synchronizationStatusProvider = new SynchronizationStatusProvider(
				syncStatusManager, 
				workspaceResolver, 
				fileFilters,
				serviceWrapper);
		errorPanelContainer = new ErrorPanelContainer();
		IClientEventPublisher pub = client.getPublisher();
		transferEventHandler = new TransferEventHandler(this);
		// Transfer listeners are registered on the publisher during construction, before any panel
		// content exists.
		new TransferEventListenerRegister(transferEventHandler).registerListeners(pub);
		downloadStateManager = new DownloadStateManager(getConfigManager());
		
		setCreateNotificationPanel(false);
		setFooterInsets(new Insets(0, 10, 0, 0));
	}

	@Override
	public void addProgressIndicatorPanel(JPanel progressPanel) {
		// Progress panels are shown by publishing them as notifications, not by adding them to
		// this panel.
		client.getPublisher().publish(new ClientEventAddNotification(progressPanel));
	}

	/**
	 * Selects the node indicated by the starting key inside all currently relevant trees.
	 */
	private void bringSelectionToRequestedNode() {
		// A null or empty key means no selection is made.
		if (shareContainers != null && selectNodeUuidOnStartup != null && !selectNodeUuidOnStartup.isEmpty()) {
			INode selectedNode = serviceWrapper.getNodeByUuid(selectNodeUuidOnStartup);
			INode owner = selectedNode;
			// A key that cannot be resolved falls back to the root share only when it ends in
			// "_TRANSIENT". Otherwise null is passed on to both containers.
			if (selectedNode == null) {
				if (selectNodeUuidOnStartup.endsWith("_TRANSIENT")) {
					// Transient node: fall back to the root share
					selectedNode = getShareListContainer().getRootShare();
					owner = getShareListContainer().getRootShare();
				}
			}
			getShareListContainer().selectTargetNode(selectedNode);
			// The owner view gets the looked-up node itself, or the root share for transient keys.
			getOwnerListContainer().selectTargetNode(owner);
		} 
	}

	@Override
	public void cancelButtonCallback(String ticketId) {
		/* Capture values to use them in invokeLater part. */
		ParallelProgressHandler ppi = this.parallelProgressHandler;
		IClientContext clientCtx = getClientContext();
		IShareService shareService = clientCtx.getServiceInstance(IShareService.class);
		ShareUI shareUI = this;
		ITransferTicket ticket = shareService.findTransferTicketByUuid(ticketId);
		
		SwingUtilities.invokeLater(() -> {
			// A ticket with no registered progress handler is ignored silently.
			if (ppi.getProgressHandler(ticketId) != null) {
				// Uploads are paused before the question is asked, then either cancelled or
				// resumed. Downloads keep running while the question is open.
				if (ppi.getProgressHandler(ticketId).getMode() == ProgressMode.UPLOAD) {
					ClientEventUploadPaused event = new ClientEventUploadPaused(EVENT_SCOPE, ticketId);
					clientCtx.getPublisher().publish(event);
					if (DialogFactory.confirmDecision(Messages.MSG_UPLOAD_CANCEL_QUESTION_HEADER, Messages.MSG_UPLOAD_CANCEL_QUESTION)) {
						// The cancel event carries the ticket found before the dialog.
						ClientEventUploadCancel cancelEvent = new ClientEventUploadCancel(EVENT_SCOPE, ticket);
						clientCtx.getPublisher().publish(cancelEvent);
					} else {
						// When the user declines, the ticket is looked up again so resuming works
						// on its state after the pause. Only upload tickets are resumed.
						ITransferTicket transferTicket = shareService.findTransferTicketByUuid(ticketId);
						if (transferTicket instanceof IUploadTicket) {
							IUploadTicket uploadTicket = (IUploadTicket) transferTicket;
							TransferManager.resumeFileUploading(shareUI, uploadTicket);	
						}
					}
				} else {
					if (DialogFactory.confirmDecision(Messages.MSG_DOWNLOAD_CANCEL_QUESTION_HEADER, Messages.MSG_DOWNLOAD_CANCEL_QUESTION)) {
						ClientEventDownloadCancel cancelEvent = new ClientEventDownloadCancel(EVENT_SCOPE, ticketId);
						clientCtx.getPublisher().publish(cancelEvent);
					}
				}
			}
		});
	}
	
	/**
	 * Callback method to check if the current state if the user has changed (e.g. after wizard completion).
	 * Update the access state for managed containers.
	 */
	public void checkUserState() {
		IUser loggedInUser = (IUser) client.getUser(true);
		if (loggedInUser.isE2eEnabled() && shareContainers != null) {
			for (Entry<String, ShareContainer> entry : shareContainers.entrySet()) {
				entry.getValue().updateAccessState();
			}
		}
	}
	
	@Override
	protected void createBodyContent(JPanel bodyPanel) {
		this.bodyPanel = bodyPanel;
		bodyPanel.setName(ControlIdUtil.createControlID("PanelBody", getClass()));
		setHeaderLogo(FontAwesome.FOLDER_OPEN);
		setHeaderText(Messages.LBL_SHARE_HEADER_TEXT);
		setStatusText(
			String.format(Messages.MSG_SHARE_LOGGED_IN_AS + " %s", getUsername()));
		parallelProgressHandler = new ParallelProgressHandler(getClientContext(), this);
		parallelProgressHandler.setShowControls(true);
		
		// When an error was recorded, the error panel replaces the whole share view. No shares are
		// fetched and no listeners are registered.
		if (errorPanelContainer.isErrorOccured()) {
			JPanel errorPanel = errorPanelContainer.getErrorPanel(400);
			GridBagConstraints gbcNotificationLabel = 
					ShareHelper.createGridBagConstraints(GridBagConstraints.CENTER, 
							0, 0, 1.0, 1.0, 
							GridBagConstraints.CENTER, new Insets(0, 0, 80, 0));
			bodyPanel.add(errorPanel, gbcNotificationLabel);
		} else {
			JLabel notificationLabel = new JLabel(Messages.LBL_SHARE_NO_SHARES_AVAILABLE);
			
			// shares stays null only on a connection failure, and then the label shows the failure
			// text. Other exceptions from the lookup propagate.
			List<IShare> shares = null;
			try {
				shares = serviceWrapper.findAllSharesByLoggedInUser();
			} catch (RemoteConnectFailureException e) {
				ILocalizedException lex = ExceptionHandlerFactory.getLocalizedException(getClient(), e);
				// The div width of 400 px matches the error panel width above and makes the text
				// wrap instead of widening the layout.
				notificationLabel.setText(String.format("<html><div style=\"width:%dpx;\">%s<br><br><div style=\"font-size: small\">%s</div></div><html>", 
						400, 
						Messages.MSG_SHARE_CONNECTION_FAILED, 
						lex.getDescription()));
			}
			// The notification panel must exist before createSharePanel runs, because that method
			// makes it visible when shares is null.
			notificationPanel = new JPanel(new GridBagLayout());
			notificationPanel.setName(ControlIdUtil.createControlID("PanelNotification", getClass()));
			GridBagConstraints gbcNotificationLabel = ShareHelper
					.createGridBagConstraints(3, 0, 0, 1.0, 0.0,
							25, new Insets(0, 0, 15, 0),
							3, 1);
			notificationPanel.add(notificationLabel, gbcNotificationLabel);

			if (getPermissionHelper().canCreateShare()) {
				// no shares, but user is allowed to create shares: add a link to the create share dialog
				JLabel createShareLabel = new JLabel(Messages.LBL_SHARE_CREATE_SHARE_LINK_PART_ONE);
				JLabel createShareLinkLabel = new JLabel(Messages.LBL_SHARE_CREATE_SHARE_LINK_PART_TWO);
				JLabel createShareLabel2 = new JLabel(Messages.LBL_SHARE_CREATE_SHARE_LINK_PART_THREE);
				createShareLinkLabel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
				createShareLinkLabel.addMouseListener(new CreateShareMouseListener(this));
				notificationPanel.add(createShareLabel, ShareHelper.createGridBagConstraints(3, 0, 1, 0.0, 0.0, 25));
				notificationPanel.add(createShareLinkLabel, ShareHelper.createGridBagConstraints(3, 1, 1, 0.0, 0.0, 25));
				notificationPanel.add(createShareLabel2, ShareHelper.createGridBagConstraints(3, 2, 1, 1.0, 0.0, 25));
			}

			// Hidden by default. It is shown only when the shares could not be fetched.
			notificationPanel.setVisible(false);
			bodyPanel.add(notificationPanel, ShareHelper.createGridBagConstraints(GridBagConstraints.CENTER, 0, 2, 1.0, 1.0, GridBagConstraints.CENTER, new Insets(0, 0, 40, 0)));
			TransferManager.restorePausedUploads(this, client.getPublisher());
			sharePanel = createSharePanel(shares);
			sharePanel.setName(ControlIdUtil.createControlID("PanelShare", getClass()));
			GridBagConstraints gbcSharePanel = ShareHelper.createGridBagConstraints(1, 0, 1, 1.0, 1.0);
			bodyPanel.add(sharePanel, gbcSharePanel);
			// Selection must come after createSharePanel, since it reads the containers registered
			// there.
			bringSelectionToRequestedNode();
		}
	}

	/**
	 * Creates a new instance of the exception handler if current instance is null.
	 *
	 * @return the instance of the exception handler
	 */
	private IExceptionHandler createExceptionHandler() {
		// Lazy creation: an existing handler is kept and returned unchanged.
		if (exceptionHandler == null) {
			exceptionHandler = ExceptionHandlerFactory.createExceptionHandler(getClient());
		}
		return exceptionHandler;
	}

	/**
	 * Creates a wrapper for the list of all owners.
	 *
	 * @return instance of the OwnerListWrapper as castable IShare.
	 */
	private IShare createOwnerWrapper() {
		return new OwnerListWrapper(serviceWrapper);
	}

	/**
	 * Creates the share table panel from the given share object.
	 *
	 * @param filter name of the dataset to be selected in the stacked panels (card layout)
	 * @param share instance of the root share or node to be displayed
	 * @return the tabbed panel for the Share table view 
	 */
	private TabbedPanel createSharePanel(final String filter, IShare share) {
		ShareContainer container = new ShareContainer(this, share, client);
		TabbedPanel shareTabbedPanel = container.createSharePanel(getService());
		if (shareContainers == null) {
			shareContainers = new HashMap<>();
		}
		// A second container for the same filter replaces the first in the map.
		shareContainers.put(filter, container);
		return shareTabbedPanel;
	}

	/**
	 * Creates the share table panel from the given share object.
	 *
	 * @param shares list of available share objects
	 * @return the share panel for the Share table view 
	 */
	private JPanel createSharePanel(List<IShare> shares) {
		JPanel cardPanel = new JPanel(new CardLayout());
		/* Create the card panels only if the shares could be fetched. */
		if (shares != null) {
			TabbedPanel shareTabbedPanel = createSharePanel(FILTER_SHARE, createShareWrapper());
			cardPanel.add(shareTabbedPanel, FILTER_SHARE);
			
			TabbedPanel ownerTabbedPanel = createSharePanel(FILTER_OWNER, createOwnerWrapper());
			cardPanel.add(ownerTabbedPanel, FILTER_OWNER);

			TabbedPanel nodeTabbedPanel = createSharePanel(FILTER_NODES_LIST, createListWrapper());
			cardPanel.add(nodeTabbedPanel, FILTER_NODES_LIST);
			
			/* Add the card layout listener. */
			IClientEventPublisher pub = client.getPublisher();
			// These listeners are registered each time a share panel is built from fetched shares.
			pub.registerListener(
				new IScopeAwareClientEventListener() {
					
					@Override
					public Class<? extends IDefaultClientEvent>[] getEventTypes() {
						return new Class[] { ClientEventActivateShareFilter.class };
					}
					
					@Override
					public int getScope() {
						return EVENT_SCOPE;
					}
					
					@Override
					public void onEventFired(IDefaultClientEvent event) {
						ClientEventActivateShareFilter requestEvent = (ClientEventActivateShareFilter) event;
						String filterName = requestEvent.getFilter();
						// The filter name is used as the map key, so it must be one of the FILTER_
						// constants. The chosen container also becomes the active one.
						activeShareContainer = shareContainers.get(filterName);
						
						INode targetNode = requestEvent.getNode();
						// With a target node, the view is refreshed to that node and any search
						// row filter is reset. Without one, the current view is just refreshed.
						if (targetNode != null) {
							activeShareContainer.getActionHander().refreshViews(targetNode);
							activeShareContainer.getActionHander().resetSearchRowFilter();
						} else {
							activeShareContainer.getActionHander().refreshViews();
						}
						final CardLayout cl = (CardLayout) (sharePanel.getLayout());
						// The card switch is deferred to the event dispatch thread.
						SwingUtilities.invokeLater(() -> cl.show(sharePanel, filterName));
					}
				});
			pub.registerListener(
				new IScopeAwareClientEventListener() {
					
					@Override
					public Class<? extends IDefaultClientEvent>[] getEventTypes() {
						return new Class[] { ClientEventActivateSearch.class };
					}
					
					@Override
					public int getScope() {
						return EVENT_SCOPE;
					}
					
					@Override
					public void onEventFired(IDefaultClientEvent event) {
						ClientEventActivateSearch requestEvent = (ClientEventActivateSearch) event;
						String query = requestEvent.getQuery();
						INode targetNode = requestEvent.getNode();
						// A search always switches to the nodes list container and makes it
						// active. The query filter is applied before the refresh to the target
						// node.
						activeShareContainer = shareContainers.get(FILTER_NODES_LIST);
						activeShareContainer.getActionHander().filterTableModel(query);
						activeShareContainer.getActionHander().refreshViews(targetNode);
						final CardLayout cl = (CardLayout) (sharePanel.getLayout());
						// Unlike the filter listener, this switches the card directly inside the
						// event callback.
						cl.show(sharePanel, FILTER_NODES_LIST);
					}
				});
			pub.registerListener(
				new IScopeAwareClientEventListener() {
					
					@Override
					public Class<? extends IDefaultClientEvent>[] getEventTypes() {
						return new Class[] { ClientEventRefreshViews.class };
					}
					
					@Override
					public int getScope() {
						return EVENT_SCOPE;
					}
					
					@Override
					public void onEventFired(IDefaultClientEvent event) {
						ClientEventRefreshViews evt = (ClientEventRefreshViews) event;
						// The event decides between a full data reload and a plain refresh.
						updateShareUI(evt.getForceReload());
					}
				});
			
		} else {
			notificationPanel.setVisible(true);
		}
		return cardPanel;
	}

	/**
	 * Creates a wrapper for the list of all shares.
	 *
	 * @return the share object as IShare wrapper.
	 */
	private IShare createShareWrapper() {
		return new ShareListWrapper(serviceWrapper);
	}
	
	/**
	 * Creates a wrapper for the list of nodes (search results).
	 *
	 * @return instance of the ListWrapper as castable IShare.
	 */
	private IShare createListWrapper() {
		return new NodesListWrapper(serviceWrapper);
	}

	/**
	 * Callback method to deliver node items of a list.
	 *
	 * @param nodeList instance of the list of nodes to be delivered
	 */
	public void deliverNodes(List<INode> nodeList) {
		// When the security level is too low, nothing is published and the caller gets no
		// feedback.
		if (isSecurityLevelSufficientForDeliveryCreation()) {
			client.getPublisher().publish(
					new ClientEventCreateShareTransfer(nodeList, recipientCompletionLookupServerSide, 
							isAllowCustomExpirationPeriod, minExpirationPeriodDays, maxExpirationPeriodDays, initialSecurityLevel));
		}
	}
	
	/**
	 * Gets the currently active share container in the GUI (that is currently in visibility).
	 *
	 * @return the share container object
	 */
	public ShareContainer getActiveShareContainer() {
		// Until a filter event chooses a container, the share list container counts as active.
		if (activeShareContainer == null) {
			activeShareContainer = getShareListContainer();
		}
		return activeShareContainer;
	}

	/**
	 * Gets the instance of the client context (for the GUI).
	 *
	 * @return the client context object
	 */
	public IClientContext getClient() {
		return client;
	}

	/**
	 * Gets the config manager from the current client context.
	 *
	 * @return the config manager
	 */
	public IConfigManager getConfigManager() {
		// Returns null only when no client context is set.
		if (client != null) {
			return client.getConfigManager();
		}
		return null;
	}

	/**
	 * Gets the download state manager instance.
	 *
	 * @return the download state manager
	 */
	public IDownloadStateManager getDownloadStateManager() {
		return downloadStateManager;
	}

	/**
	 * Gets the exception handler instance.
	 *
	 * @return the exception handler
	 */
	public IExceptionHandler getExceptionHandler() {
		return exceptionHandler;
	}
	
	/**
	 * @return the active file filters.
	 */
	public FilesSyncFilterChain getFileFilters() {
		return fileFilters;
	}

	/**
	 * Gets the owner list container.
	 *
	 * @return owner list share container.
	 */
	public ShareContainer getOwnerListContainer() {
		return shareContainers.get(FILTER_OWNER);
	}
	
	/**
	 * Gets the JPanel object from this instance.
	 *
	 * @return JPanel instance of this object.
	 */
	public JPanel getPanel() {
		return bodyPanel;
	}
	
	/**
	 * @return the handler responsible for managing progress indicators
	 */
	public ParallelProgressHandler getParallelProgressHandler() {
		return parallelProgressHandler;
	}

	/**
	 * Gets the permission helper.
	 *
	 * @return permission helper object instance
	 */
	private PermissionHelper getPermissionHelper() {
		// A new helper is built for every permission check.
		return new PermissionHelper(getClient());
	}

	/**
	 * Gets the base server URL used to provide the service.
	 *
	 * @return server base URL (as string, without trailing slash)
	 */
	public String getServerBaseURL() {
		return serverBaseUrl;
	}
	
	/**
	 * Gets the service wrapper instance.
	 *
	 * @return the service wrapper object
	 */
	public IServiceWrapper getService() {
		return serviceWrapper;
	}

	/**
	 * Gets the share list container.
	 *
	 * @return share list container
	 */
	public ShareContainer getShareListContainer() {
		return shareContainers.get(FILTER_SHARE);
	}

	/**
	 * Gets the nodesList model.
	 *
	 * @return model for nodes in the table (search results)
	 */
	public ShareContainer getNodesListContainer() {
		return shareContainers.get(FILTER_NODES_LIST);
	}

	/**
	 * Gets the sync status manager instance.
	 *
	 * @return the sync status manager instance
	 */
	public ISyncStatusManager getSyncStatusManager() {
		return syncStatusManager;
	}

	/**
	 * Gets the synchronization status provider instance.
	 *
	 * @return the synchronizationStatusProvider instance
	 */
	public SynchronizationStatusProvider getSynchronizationStatusProvider() {
		return synchronizationStatusProvider;
	}

	/**
	 * Gets the username of the logged in user.
	 *
	 * @return the logged in user's username
	 */
	protected String getUsername() {
		// The username is fetched once and cached. A null result is fetched again on the next
		// call.
		if (username == null) {
			username = client.getServiceInstance(IAccountService.class).getLoggedInUsername();
		}
		return username;
	}

	/**
	 * Indicates whether the user security level is sufficient for creating share transfers.
	 *
	 * @return true = security level is allowed | false if not
	 */
	public boolean isSecurityLevelSufficientForDeliveryCreation() {
		// Creation is allowed if either of the two levels is allowed by the holder.
		return SecurityUtil.isSecurityLevelAllowed(securityLevelHolder, 20)
				|| SecurityUtil.isSecurityLevelAllowed(securityLevelHolder, 30);
	}
	
	/**
	 * Checks the registered progress indicators for an upload in progress
	 * (a progress indicator without mode counts as upload).
	 * 
	 * @return true if some upload is in progress, false otherwise.
	 */
	public boolean isUploadInProgress() {
		for (Entry<String, ProgressIndicatorHandler> entry : parallelProgressHandler.getProgressHandlers().entrySet()) {
			ProgressMode mode = entry.getValue().getMode();
			// A handler with no mode counts as an upload. The loop stops at the first upload
			// found, and an empty handler map gives false.
			if (mode != null && mode != ProgressMode.UPLOAD) {
				continue;
			}
			return true;
		}
		return false;
	}
	
	/**
	 * loadPrivateKeyToClient:
	 * Loads the private key to the client state (to be able to decrypt shares and files)
	 * 
	 * @return true if success otherwise false
	 */
	public boolean loadPrivateKeyToClient() {
		// A SecuPassException is logged and shown to the user, and the result is false. Other
		// exceptions propagate.
		boolean decrypted = false;
		try {
			decrypted = decryptAndAssignPrivateKeyToClient(client);
		} catch (SecuPassException e) {
			log.warn("Can not load private key", e);
			ExceptionDialog.showExceptionDialog(e, client);
		}
		return decrypted;
	}
	
	/**
	 * Left empty on purpose, because the Share UI does not show total progress.
	 */
	@Override
	public void parallelProgressChangedCallback(int totalProgressDelta) {
		/* The total progress is not shown in the Share UI. */
	}

	@Override
	public void pauseButtonCallback(String ticketUuid) {
		/* Capture values for use inside invokeLater block. */
		ParallelProgressHandler ppi = this.parallelProgressHandler;
		IShareService shareService = client.getServiceInstance(IShareService.class);
		ShareUI shareUI = this;
		ITransferTicket ticket = shareService.findTransferTicketByUuid(ticketUuid);
		
		SwingUtilities.invokeLater(() -> {
			// An unknown ticket does nothing and is not logged. A missing progress handler is
			// logged as an error.
			if (ticket != null) {
				if (ppi != null && ppi.getProgressHandler(ticketUuid) != null) {
					// A handler already in the PAUSED stage publishes the pause event. Any other
					// stage resumes the transfer, but only for upload tickets, so other tickets
					// get no event.
					if (ppi.getProgressHandler(ticketUuid).getStage() == ProgressStage.PAUSED) {
						log.info("Firing pause event for ticket [{}]", ticketUuid);
						ClientEventUploadPaused event = new ClientEventUploadPaused(EVENT_SCOPE, ticketUuid);
						client.getPublisher().publish(event);	
					} else {
						if (ticket instanceof IUploadTicket) {
							log.info("Firing resume event for upload ticket [{}]", ticketUuid);
							TransferManager.resumeFileUploading(shareUI, (IUploadTicket) ticket);
						}
					}
				} else {
					log.error("No progress handler found for ticket [{}]. " +
							"Skipping firing of any event. Resuming is not possible.", ticketUuid);
				}
			}
		});
	}

	@Override
	public void removeProgressIndicatorPanel(JPanel progressPanel) {
		client.getPublisher().publish(new ClientEventRemoveNotification(progressPanel));
	}
	
	/**
	 * Callback method for selecting a node (e.g. when it was just uploaded).
	 *
	 * @param nodeKey key of the node that should be selected 
	 */
	public void selectNode(String nodeKey) {
		// This overwrites the startup key, so any later call of bringSelectionToRequestedNode
		// selects this node.
		this.selectNodeUuidOnStartup = nodeKey;
		bringSelectionToRequestedNode();
	}

	/**
	 * Synchronizes the selected share on the file system.
	 *
	 * @param closeOnSuccess indicates whether the sync dialog should be closed on success.
	 * @return true if the sync was successful, false otherwise
	 */
	public boolean synchronizeShare(boolean closeOnSuccess) {
		// With no selected share, or when the private key cannot be loaded, the result is false
		// and no sync starts.
		IShare share = getActiveShareContainer().getSelectedShare();
		if (share != null) {
			if (loadPrivateKeyToClient()) {
				// syncShare takes a list, so the one selected share is wrapped in a list of one.
				List<IShare> sharesToSync = new ArrayList<>(1);
				sharesToSync.add(share);
				SyncCallbackImpl uiCB = new SyncCallbackImpl();
				ISyncUICallback progCallback = new ShareSyncDialog(
						this, client.getPublisher(), share.getName(), activeShareContainer.getActionHander());
				progCallback.setCloseOnSuccess(closeOnSuccess);
				// Setting this flag makes updateShareUI ignore refresh requests while syncShare
				// runs. The cached share entry is then dropped, and one refresh without data
				// reload follows.
				syncInProgress = true;
				boolean uploadsCompleted;
				try {
					uploadsCompleted = syncManager.syncShare(getClient(), getService(),
							sharesToSync, getSyncStatusManager(), 
							getWorkspaceResolver(), fileFilters, getExceptionHandler(), uiCB, progCallback, 0);
				} finally {
					syncInProgress = false;
				}
				serviceWrapper.removeElementFromCache(share);
				updateShareUI(false);
				return uploadsCompleted;
			}
		}
		return false;
	}
	
	/**
	 * Synchronizes a part of a share, limited to the given path.
	 *
	 * @param share instance of the share instance to be selected
	 * @param limitToPath string indicating the path to include in the operation
	 * @return the result map of the partial synchronization, or null if the private key could not be loaded
	 */
	public Map<String, String> synchronizeSharePartially(IShare share, String limitToPath) {
		if (loadPrivateKeyToClient()) {
			SyncCallbackImpl standardCallback = new SyncCallbackImpl();
			SingleFileOpenUICallback uiCallback = 
					new SingleFileOpenUICallback(this);
			return syncManager.syncSharePartially(getClient(), 
					getService(), share, getSyncStatusManager(), 
					getWorkspaceResolver(), fileFilters, standardCallback, uiCallback, 
					getExceptionHandler(), limitToPath, 0);
		}
		// Returns null, not an empty map, when the private key could not be loaded.
		return null;
	}

	/**
	 * Updates the share UI and its tables.
	 */
	public void updateShareUI() {
		updateShareUI(true);
	}
	
	/**
	 * Updates the share UI and its tables.
	 *
	 * @param reloadData boolean flag indicating whether the data should be reloaded.
	 */
	public void updateShareUI(boolean reloadData) {
		// While a sync runs, or when the shares could not be fetched, the whole update is dropped,
		// not queued. synchronizeShare does one refresh itself after the sync.
		if (!syncInProgress && shareContainers != null) {
			final ShareContainer shareListContainer = getShareListContainer();
			final ShareContainer ownerListContainer = getOwnerListContainer();
			final ShareContainer nodesListContainer = getNodesListContainer();
			((OwnerListWrapper) ownerListContainer.getRootShare()).clearOwnerList();
			// The owner view is always refreshed, never reloaded, whatever reloadData says.
			// ClientEventViewsRefreshed is published only after all three views have been handled.
			SwingUtilities.invokeLater(() -> {
				if (reloadData) {
					shareListContainer.getActionHander().reloadViews();
					nodesListContainer.getActionHander().reloadViews();
				} else {
					shareListContainer.getActionHander().refreshViews();
					nodesListContainer.getActionHander().refreshViews();
				}
				ownerListContainer.getActionHander().refreshViews();
				client.getPublisher().publish(new ClientEventViewsRefreshed(EVENT_SCOPE));
			});
		}
	}
	
}
