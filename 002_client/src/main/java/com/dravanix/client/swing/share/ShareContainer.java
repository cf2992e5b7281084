package com.dravanix.client.swing.share;

import com.dravanix.client.ClientContextImpl;
import com.dravanix.client.IClientContext;
import com.dravanix.client.IShareCache;
import com.dravanix.client.Messages;
import com.dravanix.client.cache.IServiceWrapper;
import com.dravanix.client.event.AbstractClientEventListener;
import com.dravanix.client.event.AbstractScopeAwareClientEventListener;
import com.dravanix.client.event.IClientEventPublisher;
import com.dravanix.client.event.IDefaultClientEvent;
import com.dravanix.client.event.IScopeAwareClientEventListener;
import com.dravanix.client.event.impl.ClientEventActivateSearch;
import com.dravanix.client.event.impl.ClientEventActivateShareFilter;
import com.dravanix.client.event.impl.ClientEventCopyOrMoveCancelled;
import com.dravanix.client.event.impl.ClientEventCopyOrMoveFinished;
import com.dravanix.client.event.impl.ClientEventCopyOrMoveStarted;
import com.dravanix.client.event.impl.ClientEventDeletionFinished;
import com.dravanix.client.event.impl.ClientEventDeletionStarted;
import com.dravanix.client.event.impl.ClientEventRefreshViews;
import com.dravanix.client.event.impl.ClientEventSecupassActivated;
import com.dravanix.client.event.impl.ClientEventSelectTargetNodeNodeSelected;
import com.dravanix.client.event.impl.ClientEventUploadCancel;
import com.dravanix.client.event.impl.ClientEventUploadCancelFinished;
import com.dravanix.client.event.impl.ClientEventUploadFinished;
import com.dravanix.client.event.impl.ClientEventUploadProcessInitiated;
import com.dravanix.client.event.impl.ClientEventViewsRefreshed;
import com.dravanix.client.swing.cache.ServiceWrapper;
import com.dravanix.client.swing.component.TabbedPanel;
import com.dravanix.client.swing.component.tree.ShareTreeCellEditor;
import com.dravanix.client.swing.component.tree.ShareTreeCellRenderer;
import com.dravanix.client.swing.component.tree.ShareTreeDataModel;
import com.dravanix.client.swing.dialog.CreateShareDialogHelper;
import com.dravanix.client.swing.dialog.ExceptionDialog;
import com.dravanix.client.swing.dialog.InviteToShareDialog;
import com.dravanix.client.swing.dialog.ShareFolderModel;
import com.dravanix.client.swing.dialog.TableShareFolderComponent;
import com.dravanix.client.swing.dialog.generic.DialogFactory;
import com.dravanix.client.swing.dnd.ShareTreeDragSource;
import com.dravanix.client.swing.dnd.TreeDragAndDropHandler;
import com.dravanix.client.swing.event.TreeMouseClickListener;
import com.dravanix.client.swing.handler.UIActionHandler;
import com.dravanix.client.swing.icon.FontAwesomeUtil;
import com.dravanix.client.swing.keylistener.CopyKeyListener;
import com.dravanix.client.swing.keylistener.CutKeyListener;
import com.dravanix.client.swing.keylistener.DeleteKeyListener;
import com.dravanix.client.swing.keylistener.FolderUpKeyListener;
import com.dravanix.client.swing.keylistener.OpenKeyListener;
import com.dravanix.client.swing.keylistener.RenameKeyListener;
import com.dravanix.client.swing.menu.PopupMenuMode;
import com.dravanix.client.swing.panel.AbstractPanel;
import com.dravanix.client.swing.panel.PlaceholderContentPanel;
import com.dravanix.client.swing.panel.TranslucentPanel;
import com.dravanix.client.swing.panel.dialog.RedistributionPendingDialogPanel;
import com.dravanix.client.swing.panel.dialog.RegisterDialogPanel;
import com.dravanix.client.swing.share.model.BaseNodeWrapper;
import com.dravanix.client.swing.share.model.NodesListWrapper;
import com.dravanix.client.swing.share.model.OwnerListWrapper;
import com.dravanix.client.swing.share.model.ShareListWrapper;
import com.dravanix.client.swing.style.ComponentStyleManager;
import com.dravanix.client.swing.util.ControlIdUtil;
import com.dravanix.client.swing.util.PermissionHelper;
import com.dravanix.client.swing.util.ShareHelper;
import com.dravanix.client.swing.util.SwingResourceManager;
import com.dravanix.client.sync.dialogs.confirm.status.SyncDialogIcons;
import com.dravanix.client.sync.provider.IShareSyncStateCallback;
import com.dravanix.client.sync.ui.SynchronizationStatusProvider;
import com.dravanix.client.sync.workspace.IShareWorkspaceResolver;
import com.dravanix.exception.ReadShareMembersException;
import com.dravanix.model.IFileNode;
import com.dravanix.model.IFolder;
import com.dravanix.model.INode;
import com.dravanix.model.IShare;
import com.dravanix.user.UserHelper;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragSource;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DropMode;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.EtchedBorder;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.ExpandVetoException;
import javax.swing.tree.TreePath;

import jiconfont.icons.font_awesome.FontAwesome;
import jiconfont.swing.IconFontSwing;

import lombok.Generated;

/**
 * This Panel contains all Elements Of one specific share.
 * 
 */
public class ShareContainer {

    private static final String REFRESH_LAYOUT_DEFAULT = "DEFAULT";
    private static final String REFRESH_LAYOUT_PROGRESS_INDICATOR = "PROGRESS_INDICATOR";

    private STATE state;

    private IServiceWrapper service;

    private ShareUI owner;
    private IShare share;
    private IShare selectedShare;

    private UIActionHandler actionHandler;

    private TableShareFolderComponent shareFolder;
    private JTree treeList;

    private JPanel buttonPanel;
    private JButton btnShareMember;
    private JButton btnTrash;
    private JButton btnReload;
    private JButton btnUpload;
    private JButton btnDownload;
    private JButton btnSync;
    private JButton btnAdd;

    private JButton btnSearch;
    private JButton btnClearSearch;

    private final PermissionHelper permissionHelper;

    private boolean redistributionPending;

    private String filterType;

    private JTextField searchText;
    private String whenNotFocusedSearch;
    private TabbedPanel hostPanel;
    private JLayeredPane layeredPane;
    private JLayeredPane folderLayeredPane;
    private TranslucentPanel folderTranslucentPanel;

    private JPanel primaryPanel;
    private TranslucentPanel translucentPanel;
    private RegisterDialogPanel registerPanel;

    private RedistributionPendingDialogPanel redistributionPanel;
    private JPanel rightPanel;

    private JButton filterShareButton;
    private JButton filterOwnerButton;
    private JButton btnListView;
    private SynchronizationStatusProvider syncStatusProvider;

    private IShareWorkspaceResolver workspaceResolver;

    private CardLayout refreshIndicatorCardLayout;
    private JPanel refreshProgressHolderPanel;

    private ClientContextImpl client;

    private boolean refreshInProgress;

    private List<IDefaultClientEvent> outstandingReloadEvents;

    public ShareContainer(ShareUI owner, IShare share, ClientContextImpl client) {
        super();
        this.outstandingReloadEvents = new ArrayList<>();
        this.owner = owner;
        this.share = share;
        this.permissionHelper = new PermissionHelper(owner.getClient());
        this.syncStatusProvider = owner.getSynchronizationStatusProvider();
        this.workspaceResolver = owner.getWorkspaceResolver();
        this.client = client;

    }

    private void activationFinished() {
        if (registerPanel != null) {
            layeredPane.remove(registerPanel);
        }
        if (translucentPanel != null) {
            layeredPane.remove(translucentPanel);
        }
        hostPanel.repaint();
    }

    private void addButtonsToPanel(JPanel buttonPanel) {

        int gridx = 0;

        ButtonGroup group = new ButtonGroup();

        // create icons

        ImageIcon standardIcon = SwingResourceManager.getIcon(Messages.IMG_FAVICON_16);
        Icon selectedIcon = IconFontSwing.buildIcon(FontAwesome.USERS, 16, FontAwesomeUtil.DRAVANIX_COLOR);

        filterShareButton = new JButton(standardIcon);
        filterShareButton.setFocusable(false);
        filterShareButton.setName(ControlIdUtil.createControlID("ButtonFilterShareButton", getClass()));
        filterOwnerButton = new JButton(selectedIcon);
        filterOwnerButton.setName(ControlIdUtil.createControlID("ButtonFilterOwnerButton", getClass()));
        filterOwnerButton.setFocusable(false);
 
        filterShareButton.setToolTipText(Messages.LBL_SHARES_FILTER_ALL_TOOLTIP);
        filterOwnerButton.setToolTipText(Messages.LBL_SHARES_FILTER_CREATOR_TOOLTIP);

        // add to group
        group.add(filterShareButton);
        group.add(filterOwnerButton);

        // add panel for filter buttons (shared/owner)
        JPanel panelFilterFiles = new JPanel(new GridBagLayout());
        panelFilterFiles.setName(ControlIdUtil.createControlID("filterPanel", this.getClass()));
        GridBagConstraints gbcPanelFiles = new GridBagConstraints();

        gbcPanelFiles.gridx = gridx;
        gbcPanelFiles.gridy = 0;
        gbcPanelFiles.gridwidth = 3;
        gbcPanelFiles.weightx = 220;
        gbcPanelFiles.weighty = 0d;
        gbcPanelFiles.anchor = GridBagConstraints.CENTER;
        JLabel lblFilter = new JLabel(Messages.LBL_SHARES_BUTTON_FILTER);
        panelFilterFiles.add(lblFilter, gbcPanelFiles);

        // buttons sharesfilter and owners filter
        gbcPanelFiles.gridwidth = 1;
        gbcPanelFiles.gridy = 1;

        panelFilterFiles.add(filterShareButton, gbcPanelFiles);
        gbcPanelFiles.gridx = 1;
        panelFilterFiles.add(filterOwnerButton, gbcPanelFiles);

        buttonPanel.add(panelFilterFiles, ShareHelper.createGridBagConstraints(2, 0, 0, 1.0, 1.0, GridBagConstraints.LINE_START));

        // leave space between links and right areas
        JPanel PanelLinks = new JPanel();
        GridBagConstraints gbcPanelLinks = new GridBagConstraints();
        gbcPanelLinks.gridx = ++gridx;
        PanelLinks.setMinimumSize(new Dimension(60, 50));
        gbcPanelLinks.weightx = 50;
        buttonPanel.add(PanelLinks, gbcPanelLinks);

        // Panel with admin buttons
        JPanel panelAdmin = new JPanel(new GridBagLayout());
        GridBagConstraints gbcPanelAdmin = new GridBagConstraints();

        boolean canCreateShare = permissionHelper.canCreateShare();
        boolean canInviteMembers = permissionHelper.canInviteMembers();
        boolean canWriteInShares = permissionHelper.canWriteInShares();

        // add panel for admin buttons only if the user may create shares or invite members
        if (canCreateShare || canInviteMembers) {
            gbcPanelAdmin.gridx = ++gridx;
            buttonPanel.add(panelAdmin, gbcPanelAdmin);

            // consistent code for panel Admin
            gbcPanelAdmin = new GridBagConstraints();

            gbcPanelAdmin.gridx = 0;
            gbcPanelAdmin.gridwidth = 3;
            gbcPanelAdmin.anchor = GridBagConstraints.CENTER;
            JLabel lblAdmin = new JLabel(Messages.LBL_SHARES_BUTTON_ADMIN);
            panelAdmin.add(lblAdmin, gbcPanelAdmin);
        } // end condition for being ADMIN of a share

        // links in first of second row
        gbcPanelAdmin.gridy = 1;
        gbcPanelAdmin.gridwidth = 1;

        // ONLY admin can create a share and delete a share
        if (canCreateShare) {
            btnTrash = new JButton();
            btnTrash.setFocusable(false);
            btnTrash.setToolTipText(Messages.TOOLTIP_DELETE_SHARE);
            btnTrash.setEnabled(false);
            btnTrash.setName(ControlIdUtil.createControlID("ButtonTrash", getClass()));
            btnTrash.setIcon(IconFontSwing.buildIcon(FontAwesome.TRASH_O, FontAwesomeUtil.FONT_SIZE_SMALL));
            btnTrash.addActionListener(e -> this.deleteSelectedNode());
            panelAdmin.add(btnTrash, gbcPanelAdmin);
        }

        if (canInviteMembers) {
            btnShareMember = new JButton();
            btnShareMember.setFocusable(false);
            btnShareMember.setToolTipText(Messages.TOOLTIP_SHARE_MEMBER);
            btnShareMember.setIcon(IconFontSwing.buildIcon(FontAwesome.USERS, FontAwesomeUtil.FONT_SIZE_SMALL));
            btnShareMember.setEnabled(false);
            btnShareMember.setName(ControlIdUtil.createControlID("ButtonShareMember", getClass()));
            btnShareMember.addActionListener(e -> SwingUtilities.invokeLater(this::openInviteUsersToShareDialog));
            gbcPanelAdmin.gridx = 1;
            panelAdmin.add(btnShareMember, gbcPanelAdmin);
        }

        if (canCreateShare) {
            btnAdd = new JButton();
            btnAdd.setFocusable(false);
            btnAdd.setToolTipText(Messages.TOOLTIP_ADD_SHARE);
            btnAdd.setIcon(IconFontSwing.buildIcon(FontAwesome.PLUS, FontAwesomeUtil.FONT_SIZE_SMALL));
            btnAdd.setEnabled(permissionHelper.canCreateShare());
            btnAdd.setName(ControlIdUtil.createControlID("ButtonAdd", getClass()));
            btnAdd.addActionListener(sour -> CreateShareDialogHelper.showCreateShareDialog(this.owner));
            gbcPanelAdmin.gridx = 2;
            panelAdmin.add(btnAdd, gbcPanelAdmin);
        }

        // add space between share area and files area
        JPanel spaceBetweenShareFile = new JPanel();
        spaceBetweenShareFile.setMinimumSize(new Dimension(60, 50));

        GridBagConstraints gbcspaceBetweenShareFile = new GridBagConstraints();
        gbcspaceBetweenShareFile.gridx = ++gridx;
        gbcspaceBetweenShareFile.weightx = 50;
        buttonPanel.add(spaceBetweenShareFile, gbcspaceBetweenShareFile);

        // Panel with file buttons: sync, upload, download, reload
        JPanel panelFiles = new JPanel(new GridBagLayout());
        GridBagConstraints gbcPanelFiles1 = new GridBagConstraints();

        gbcPanelFiles1.gridx = ++gridx;
        buttonPanel.add(panelFiles, gbcPanelFiles1);

        // consistend code for Files
        gbcPanelFiles1 = new GridBagConstraints();

        gbcPanelFiles1.gridwidth = 4;
        JLabel lblFile = new JLabel(Messages.LBL_SHARES_BUTTON_FILES);
        panelFiles.add(lblFile, gbcPanelFiles1);

        // links in first of second row
        gbcPanelFiles1.gridy = 1;
        gbcPanelFiles1.gridwidth = 1;

        // Synchronisation

        // Synchronisation only for user who can write in the shares, not downloader
        if (canWriteInShares) {
            btnSync = new JButton();
            btnSync.setFocusable(false);
            Icon icon = SyncDialogIcons.PANEL_ICON_SHARE_SYNCHRONIZED_PATH;
            btnSync.setIcon(icon);
            btnSync.setToolTipText(Messages.TOOLTIP_SYNCHRONIZE_SHARE);
            btnSync.setName(ControlIdUtil.createControlID("ButtonSync", getClass()));
            btnSync.setEnabled(false);
            btnSync.addActionListener(e -> this.synchronizeShare());

            IShareSyncStateCallback callback = createShareSyncStateCallback();
            for (IShare s : ((BaseNodeWrapper) share).getShareList()) {
                syncStatusProvider.addCallback(s, callback);
            }

            panelFiles.add(btnSync, gbcPanelFiles1);

        } // end can write in the shares

        // Upload, only for write

        if (permissionHelper.canWriteInShares()) {
            btnUpload = new JButton();
            btnUpload.setFocusable(false);
            btnUpload.setToolTipText(Messages.TOOLTIP_UPLOAD_TO_FOLDER);
            btnUpload.setIcon(IconFontSwing.buildIcon(FontAwesome.UPLOAD, FontAwesomeUtil.FONT_SIZE_SMALL));
            btnUpload.setEnabled(false);
            btnUpload.setName(ControlIdUtil.createControlID("ButtonUpload", getClass()));
            btnUpload.addActionListener(e -> actionHandler.uploadFiles(PopupMenuMode.TREE_MENU));
            gbcPanelFiles1.gridx = 1;
            panelFiles.add(btnUpload, gbcPanelFiles1);
        }

        // Download, for read and write

        btnDownload = new JButton();
        btnDownload.setFocusable(false);
        btnDownload.setToolTipText(Messages.TOOLTIP_DOWNLOAD_FOLDER);
        btnDownload.setIcon(IconFontSwing.buildIcon(FontAwesome.DOWNLOAD, FontAwesomeUtil.FONT_SIZE_SMALL));
        btnDownload.setEnabled(false);
        btnDownload.setName(ControlIdUtil.createControlID("ButtonDownload", getClass()));
        btnDownload.addActionListener(e -> {
            if (getOwner().isUploadInProgress()) {
                DialogFactory.errorMessage(Messages.LBL_PENDING_TRANSFER, Messages.MSG_PENDING_TRANSFER);
            } else {
                if (!actionHandler.getSelectedNodes(PopupMenuMode.TABLE_MENU).isEmpty()) {
                    // prefer selection in table to any selection in tree
                    this.actionHandler.downloadSelectedNodes(PopupMenuMode.TABLE_MENU);
                } else {
                    this.actionHandler.downloadSelectedNodes(PopupMenuMode.TREE_MENU);
                }
            }
        });
        gbcPanelFiles1.gridx = 2;
        panelFiles.add(btnDownload, gbcPanelFiles1);

        // Reload, for read and write
        GridBagConstraints gbcPanelFiles2 = new GridBagConstraints();
        gbcPanelFiles2.gridx = 3;
        btnReload = new JButton();
        btnReload.setFocusable(false);
        btnReload.setToolTipText(Messages.TOOLTIP_RELOAD);
        btnReload.setName(ControlIdUtil.createControlID("ButtonReload", getClass()));
        Icon reloadIcon = IconFontSwing.buildIcon(FontAwesome.REPEAT, FontAwesomeUtil.FONT_SIZE_SMALL);
        btnReload.setIcon(reloadIcon);
        ActionListener listener = e -> {
            this.client.getPublisher().publish(new ClientEventRefreshViews(ShareUI.EVENT_SCOPE, true));
        };
        btnReload.addActionListener(listener);
        addRefreshEventListeners();

        gbcPanelFiles2.gridy = 1;
        panelFiles.add(btnReload, gbcPanelFiles2);

        // add space between share area and right area
        JPanel spaceBetweenFileRight = new JPanel();
        GridBagConstraints gbcspaceBetweenFileRight = new GridBagConstraints();
        gbcspaceBetweenFileRight.gridx = ++gridx;
        spaceBetweenFileRight.setMinimumSize(new Dimension(60, 50));
        gbcspaceBetweenFileRight.weightx = 50;
        buttonPanel.add(spaceBetweenFileRight, gbcspaceBetweenFileRight);

        // Panel with right area buttons: change view, search
        JPanel panelChangeView = new JPanel(new GridBagLayout());
        GridBagConstraints gbcPanelChangeView = new GridBagConstraints();

        gbcPanelChangeView.gridx = ++gridx;

        buttonPanel.add(panelChangeView, gbcPanelChangeView);

        // consistent code for right area buttons
        gbcPanelChangeView = new GridBagConstraints();

        gbcPanelChangeView.gridwidth = 3;
        JLabel lblChangeView = new JLabel(Messages.LBL_SHARES_BUTTON_CHANGE_VIEW);
        panelChangeView.add(lblChangeView, gbcPanelChangeView);

        // links in first of second row
        gbcPanelChangeView.gridy = 1;
        gbcPanelChangeView.gridwidth = 1;

        // change between correct view
        JButton btnTreeView = new JButton();
        btnTreeView.setFocusable(false);
        btnTreeView.setToolTipText(Messages.TOOLTIP_TREE_VIEW);
        btnTreeView.setIcon(IconFontSwing.buildIcon(FontAwesome.SITEMAP, FontAwesomeUtil.FONT_SIZE_SMALL));

        gbcPanelChangeView.gridx = 0;
        panelChangeView.add(btnTreeView, gbcPanelChangeView);

        // search text area
        searchText = new JTextField();
        searchText.setFocusable(true);

        ActionListener treeListener = e -> {
            btnListView.setSelected(false);
            INode node = this.actionHandler.getCurrentNodeInTree();
            this.getOwner().getClient().getPublisher()
                    .publish(new ClientEventActivateShareFilter("filterNodesList", node));
        };

        btnListView = new JButton();
        btnListView.setFocusable(false);
        btnListView.setToolTipText(Messages.TOOLTIP_LIST_VIEW);
        btnListView.setIcon(IconFontSwing.buildIcon(FontAwesome.LIST, FontAwesomeUtil.FONT_SIZE_SMALL));

        if (this.share instanceof ShareListWrapper) {
            filterType = "filterShares";

            filterShareButton.setSelected(true);
            btnTreeView.setSelected(true);

            // every click on button Filter Share sets this button to selected
            filterShareButton.addActionListener(e -> {
                filterShareButton.setSelected(true);
                btnTreeView.setSelected(true);
            });

            // filter view on owners
            filterOwnerButton.addActionListener(e -> {
                filterOwnerButton.setSelected(false);
                this.getOwner().getClient().getPublisher().publish(new ClientEventActivateShareFilter("filterOwners"));
            });

            // listener clicking on one share and then button list view
            btnListView.addActionListener(treeListener);

        } else if (this.share instanceof OwnerListWrapper) {
            filterType = "filterOwners";

            filterOwnerButton.setSelected(true);
            btnTreeView.setSelected(true);

            // every click on button Filter Owner sets this filterOwnerButton to selected
            filterOwnerButton.addActionListener(e -> {
                filterOwnerButton.setSelected(true);
                btnTreeView.setSelected(true);
            });

            // click on filterShareButton
            filterShareButton.addActionListener(e -> {
                filterShareButton.setSelected(false);
                this.getOwner().getClient().getPublisher().publish(new ClientEventActivateShareFilter("filterShares"));
            });

            // listener clicking on one owner and then button list view
            btnListView.addActionListener(treeListener);

        } else if (this.share instanceof NodesListWrapper) {
            IClientEventPublisher publisher = this.client.getPublisher();
            IScopeAwareClientEventListener eventListener = new IScopeAwareClientEventListener() {

                @SuppressWarnings("unchecked")
                @Override
                public Class<? extends IDefaultClientEvent>[] getEventTypes() {
                    return new Class[] { ClientEventActivateSearch.class } ;
                }

                @Override
                public int getScope() {
                    return 0;
                }

                @Override
                public void onEventFired(IDefaultClientEvent event) {
                    String query = ((ClientEventActivateSearch)event).getQuery();
                    searchText.setText(query);
                }
            };
            publisher.registerListener(eventListener);

            filterType = "filterNodesList";

            // listView have to be always selected
            btnListView.setSelected(true);
            // in case someone remove the selection by hand, this one is selected again
            btnListView.addActionListener(e -> btnListView.setSelected(true));

            // click on tree view: set to unselected, set share filter, reset search area and
            // text
            btnTreeView.addActionListener(e -> {
                btnTreeView.setSelected(false);
                INode node = this.actionHandler.getCurrentNodeInTree();
                publisher.publish(new ClientEventActivateShareFilter("filterShares", node));
                this.resetSearchField();
            });

            filterShareButton.addActionListener(e -> {
                filterShareButton.setSelected(false);
                publisher.publish(new ClientEventActivateShareFilter("filterShares"));
            });

            filterOwnerButton.addActionListener(e -> {
                filterOwnerButton.setSelected(false);
                publisher.publish(new ClientEventActivateShareFilter("filterOwners"));
            });

        }

        gbcPanelChangeView.gridx = 1;
        panelChangeView.add(btnListView, gbcPanelChangeView);

        // leave space between right areas and search
        JPanel spaceBetweenRightSearch = new JPanel();
        GridBagConstraints gbcspaceBetweenRightSearch = new GridBagConstraints();
        gbcspaceBetweenRightSearch.gridx = ++gridx;
        spaceBetweenRightSearch.setMinimumSize(new Dimension(60, 50));
        gbcspaceBetweenRightSearch.weightx = 50;
        buttonPanel.add(spaceBetweenRightSearch, gbcspaceBetweenRightSearch);

        // Panel with search buttons
        JPanel panelSearch = new JPanel(new GridBagLayout());
        GridBagConstraints gbcPanelSearch = new GridBagConstraints();

        gbcPanelSearch.gridx = ++gridx;
        gbcPanelSearch.anchor = GridBagConstraints.EAST;

        buttonPanel.add(panelSearch, gbcPanelSearch);

        // consistent code for search panel
        gbcPanelSearch = new GridBagConstraints();

        gbcPanelSearch.gridwidth = 4;
        JLabel lblSearch = new JLabel(Messages.LBL_SHARES_BUTTON_SEARCH);
        panelSearch.add(lblSearch, gbcPanelSearch);

        // links in first of second row
        gbcPanelSearch.gridy = 1;
        gbcPanelSearch.gridwidth = 1;

        // textArea to search

        // put here a predefined value, when you use search only with ENTER you will see
        // if this one has been clicked by mistake and clear it
        whenNotFocusedSearch = Messages.LBL_SHARES_SEARCH_AREA;

        FocusListener focusListener = new FocusListener() {

            @Override
            public void focusGained(FocusEvent evt) {
                // when it has been focused...
                // clear when focus and there is still the predefined message

                if (searchText.getText().equals(whenNotFocusedSearch)) {
                    resetSearchField();
                }

                // toggle normal
                searchText.setFont(new Font("Plain", Font.PLAIN, 12));
                searchText.setForeground(java.awt.Color.BLACK);
            }

            @Override
            public void focusLost(FocusEvent evt) {
                // when focus leaves it

                if (searchText.getText().equals("")) {

                    searchText.setText(whenNotFocusedSearch);

                    // toggle italic
                    searchText.setFont(new Font("Sanserif", Font.ITALIC, 12));
                    searchText.setForeground(java.awt.Color.GRAY);
                }
            }
        };
        searchText.addFocusListener(focusListener);

        panelSearch.add(searchText, gbcPanelSearch);

        btnSearch = new JButton();
        btnSearch.setFocusable(false);
        btnSearch.setToolTipText(Messages.TOOLTIP_SEARCH);
        Icon searchIcon = IconFontSwing.buildIcon(FontAwesome.SEARCH, FontAwesomeUtil.FONT_SIZE_SMALL);
        btnSearch.setIcon(searchIcon);

        btnClearSearch = new JButton();
        btnClearSearch.setFocusable(false);
        btnClearSearch.setToolTipText(Messages.TOOLTIP_CLEAR_SEARCH);
        Icon timesCircleIcon = IconFontSwing.buildIcon(FontAwesome.TIMES_CIRCLE, FontAwesomeUtil.FONT_SIZE_SMALL);
        btnClearSearch.setIcon(timesCircleIcon);

        ActionListener searchButtonListener = e -> {
            String query = searchText.getText();

            // here an extra condition will be taken in account, if you are in node view
            // search here
            if (!query.isEmpty() && !query.equals(whenNotFocusedSearch)) {
                INode node = this.actionHandler.getCurrentNodeInTree();
                this.client.getPublisher().publish(new ClientEventActivateSearch(query, node));
            }

            if (!(share instanceof NodesListWrapper)) {
                resetSearchField();
            }

        };

        btnSearch.addActionListener(searchButtonListener);
        searchText.addActionListener(searchButtonListener);

        // clear search
        btnClearSearch.addActionListener(e -> {
            INode node = this.actionHandler.getCurrentNodeInTree();
            this.client.getPublisher().publish(new ClientEventActivateShareFilter("filterShares", node));

            this.actionHandler.resetSearchRowFilter();
            resetSearchField();

        });

        panelSearch.add(btnSearch, gbcPanelSearch);
        panelSearch.add(btnClearSearch, gbcPanelSearch);

        // leave space to the right
        JPanel spaceRight = new JPanel();
        GridBagConstraints gbcspaceRight = new GridBagConstraints();
        gbcspaceRight.gridx = ++gridx;
        spaceRight.setMinimumSize(new Dimension(60, 50));
        gbcspaceRight.weightx = 50;
        buttonPanel.add(spaceRight, gbcspaceRight);

        // Define the default size for buttons (30x30)
        Dimension buttonSize = new Dimension(30, 30);

        // Set the same minimum size for all buttons unless it has to be null (trash)
        if (btnTrash != null)
            btnTrash.setMinimumSize(buttonSize);

        filterShareButton.setMinimumSize(buttonSize);
        filterOwnerButton.setMinimumSize(buttonSize);

        btnDownload.setMinimumSize(buttonSize);

        btnReload.setMinimumSize(buttonSize);

        btnSearch.setMinimumSize(buttonSize);
        btnClearSearch.setMinimumSize(buttonSize);
        btnTreeView.setMinimumSize(buttonSize);

        btnListView.setMinimumSize(buttonSize);

        searchText.setMinimumSize(new Dimension(220, 30));

        // all those buttons can be null: be careful

        if (btnShareMember != null)
            btnShareMember.setMinimumSize(buttonSize);

        if (btnSync != null)
            btnSync.setMinimumSize(buttonSize);

        if (btnUpload != null)
            btnUpload.setMinimumSize(buttonSize);

        if (btnAdd != null)
            btnAdd.setMinimumSize(buttonSize);

    }

    /**
     * It reset the search text field but doesn't change the others components
     * modified from addButtonsToPanel(JPanel buttonPanel)
     */
    public void resetSearchField() {
        searchText.setText("");
    }

    private void addRefreshEventListeners() {
        IClientEventPublisher publisher = client.getPublisher();
        publisher.registerListener(new AbstractScopeAwareClientEventListener(0) {

            @SuppressWarnings("unchecked")
            @Override
            public Class<? extends IDefaultClientEvent>[] getEventTypes() {
                return new Class[] { ClientEventRefreshViews.class, ClientEventUploadProcessInitiated.class };
            }

            @Override
            public void onEventFired(IDefaultClientEvent event) {
                handleStartedEvent(event);
            }

        });

        publisher.registerListener(new AbstractClientEventListener() {

            @SuppressWarnings("unchecked")
            @Override
            public Class<? extends IDefaultClientEvent>[] getEventTypes() {
                return new Class[] { ClientEventCopyOrMoveStarted.class, ClientEventDeletionStarted.class };
            }

            @Override
            public void onEventFired(IDefaultClientEvent event) {
                handleStartedEvent(event);
            }

        });

        publisher.registerListener(new AbstractScopeAwareClientEventListener(0) {

            @SuppressWarnings("unchecked")
            @Override
            public Class<? extends IDefaultClientEvent>[] getEventTypes() {
                return new Class[] { ClientEventViewsRefreshed.class, ClientEventUploadCancelFinished.class };
            }

            @Override
            public void onEventFired(IDefaultClientEvent event) {
                handleFinishedEvent(event);
            }

        });

        publisher.registerListener(new AbstractClientEventListener() {

            @SuppressWarnings("unchecked")
            @Override
            public Class<? extends IDefaultClientEvent>[] getEventTypes() {
                return new Class[] { ClientEventUploadFinished.class, ClientEventCopyOrMoveCancelled.class,
                        ClientEventCopyOrMoveFinished.class, ClientEventDeletionFinished.class, ClientEventUploadCancel.class };
            }

            @Override
            public void onEventFired(IDefaultClientEvent event) {
                handleFinishedEvent(event);
            }

        });
    }

    private void addTreeKeyListeners() {
        treeList.addKeyListener(new DeleteKeyListener(this.actionHandler, permissionHelper, PopupMenuMode.TREE_MENU));
        treeList.addKeyListener(new CopyKeyListener(this.actionHandler, permissionHelper, PopupMenuMode.TREE_MENU));
        treeList.addKeyListener(new CutKeyListener(this.actionHandler, permissionHelper, PopupMenuMode.TREE_MENU));
        treeList.addKeyListener(new OpenKeyListener(this.actionHandler, permissionHelper, PopupMenuMode.TREE_MENU));
        treeList.addKeyListener(new RenameKeyListener(this.actionHandler, permissionHelper, PopupMenuMode.TREE_MENU));
        treeList.addKeyListener(new FolderUpKeyListener(this.shareFolder, service, actionHandler, permissionHelper));
    }

    private void createButtonPanel() {
        buttonPanel = new JPanel();
        buttonPanel.setBorder(BorderFactory.createEmptyBorder());
        
        buttonPanel.setLayout(new GridBagLayout());

        buttonPanel.setMinimumSize(new Dimension(700, 50));

        buttonPanel.setPreferredSize(new Dimension(700, 50));
    }

    private void createLeftPanel(JSplitPane splitPanelHost) {
        JPanel leftPanel = new JPanel();
        leftPanel.setName(ControlIdUtil.createControlID("PanelLeft", getClass()));

        leftPanel.setBorder(BorderFactory.createEmptyBorder());

        splitPanelHost.setLeftComponent(leftPanel);

        leftPanel.setLayout(new GridBagLayout());

        leftPanel.setPreferredSize(new Dimension(250, 250));

        JPanel treePanel = new JPanel();
        treePanel.setBorder(BorderFactory.createEmptyBorder());

        // try to set this leftPanel color
        Color leftPanelColor;
        if (treeList.getCellRenderer() instanceof DefaultTreeCellRenderer) {
            DefaultTreeCellRenderer renderer = (DefaultTreeCellRenderer) treeList.getCellRenderer();
            leftPanelColor = renderer.getBackground();
        } else {
            leftPanelColor = UIManager.getDefaults().getColor("Tree.background");
        }
        leftPanel.setBackground(leftPanelColor);

        leftPanel.add(treePanel, ShareHelper.createGridBagConstraints(1, 0, 1, 1.0, 1.0));
        treePanel.setLayout(new GridBagLayout());

        JScrollPane treeScrollPane = new JScrollPane();
        treeScrollPane.setBorder(BorderFactory.createEmptyBorder());
        treePanel.add(treeScrollPane,
                ShareHelper.createGridBagConstraints(1, 0, 0, 1.0, 1.0, GridBagConstraints.FIRST_LINE_START));

        treeList.setBorder(javax.swing.BorderFactory.createEmptyBorder(2, 0, 2, 0));
        treeScrollPane.setViewportView(treeList);
    }

    private void createRedistributionUI() {
        this.redistributionPanel = new RedistributionPendingDialogPanel(client) {

            private static final long serialVersionUID = 3944354361627238143L;

            @Override
            protected void createBodyContent(JPanel parentPanel) {
                super.setSuccessHeading(Messages.LBL_SHARE_PENDING_FINISHED_HEADER);
                super.setSuccessText(Messages.LBL_SHARE_PENDING_FINISHED);
                super.setSuccessActionText(null);
                super.createBodyContent(parentPanel);
                this.getInternalActionButton().setVisible(false);
                this.getInternalCancelButton().setEnabled(false);
            }

            @Override
            public void successCloseButtonCallback() {
                ShareContainer.this.setState(STATE.ACTIVE);
            }

        };
        this.folderLayeredPane.add(this.redistributionPanel, Integer.valueOf(2));
    }

    private void createRightPanel(JSplitPane splitPanelHost) {
        rightPanel = new JPanel();
        rightPanel.setName(ControlIdUtil.createControlID("PanelRight", getClass()));
        rightPanel.setBorder(BorderFactory.createEmptyBorder());
        rightPanel.setLayout(new GridBagLayout());
        rightPanel.add(shareFolder, ShareHelper.createGridBagConstraints(1, 0, 0, 1.0, 1.0, GridBagConstraints.FIRST_LINE_START));

        shareFolder.setBorder(BorderFactory.createEmptyBorder());
        this.folderLayeredPane = new JLayeredPane();
        this.folderLayeredPane.setName(ControlIdUtil.createControlID("PaneFolderLayered", getClass()));
        this.folderLayeredPane.add(rightPanel, JLayeredPane.DEFAULT_LAYER);

        this.folderTranslucentPanel = new TranslucentPanel(100);
        this.folderTranslucentPanel.setName(ControlIdUtil.createControlID("PanelFolderTranslucent", getClass()));
        this.folderLayeredPane.add(folderTranslucentPanel, Integer.valueOf(1));
        this.folderTranslucentPanel.setVisible(false);
        this.folderLayeredPane.addComponentListener(getComponentListener());
        splitPanelHost.setRightComponent(this.folderLayeredPane);

    }

    private void createSetupUI() {

        translucentPanel = new TranslucentPanel(100);
        layeredPane.add(primaryPanel, JLayeredPane.DEFAULT_LAYER);
        layeredPane.add(translucentPanel, Integer.valueOf(1));

        this.registerPanel = new RegisterDialogPanel(client) {

            private static final long serialVersionUID = -2208792381564741611L;

            @Override
            protected void cancelCallback() {
                ShareContainer.this.setState(STATE.ACTIVE);
            }

            @Override
            public void showSuccessView() {
                super.showSuccessView();
                // Set to finished if an successview is shown
                ShareContainer.this.setState(STATE.SECUPASS_FINISHED);
                this.getInternalActionButton().setVisible(false);
                JButton cancelButton = this.getInternalCancelButton();
                cancelButton.setEnabled(true);
                cancelButton.setText(Messages.LBL_CLOSE);
            }

        };

        setState(STATE.SECUPASS_PENDING);

        this.registerPanel.create();

        registerPanel.setName(ControlIdUtil.createControlID("PanelRegister", getClass()));

        layeredPane.add(this.registerPanel, Integer.valueOf(3));

        layeredPane.addComponentListener(getComponentListener());
    }

    private JPanel createShareManagePanel() {

        JPanel shareManagePanel;
        shareManagePanel = new JPanel();
        shareManagePanel.setName(ControlIdUtil.createControlID("PanelShareManage", getClass()));
        shareManagePanel.setBorder(BorderFactory.createEmptyBorder());
        shareManagePanel.setLayout(new GridBagLayout());

        createButtonPanel();

        // Set buttons on the first line
        shareManagePanel.add(buttonPanel, ShareHelper.createGridBagConstraints(0, 0, 0, 0.0, 1.0,
                GridBagConstraints.LINE_START, new Insets(3, 0, 4, 2)));

        // Set an empty panel under the buttons to push them to the top
        shareManagePanel.add(new JPanel(), ShareHelper.createGridBagConstraints(1, 1, 0, 1.0, 1.0));

        return shareManagePanel;
    }

    protected TabbedPanel createSharePanel(IServiceWrapper service) {
        this.service = service;

        boolean secuPassRequired = this.isSecuPassRequired();

        hostPanel = new TabbedPanel(this);
        hostPanel.setName(ControlIdUtil.createControlID("PanelHost", getClass()));
        hostPanel.setLayout(new GridBagLayout());
        GridBagConstraints gbcPanelHost;
        gbcPanelHost = new GridBagConstraints();

        gbcPanelHost.fill = GridBagConstraints.BOTH;
        gbcPanelHost.gridx = 0;
        gbcPanelHost.gridy = 0;
        gbcPanelHost.weightx = 1.0;
        gbcPanelHost.weighty = 1.0;

        // Panel with all contains (folders, files,...)
        primaryPanel = new JPanel();
        primaryPanel.setName(ControlIdUtil.createControlID("PanelPrimary", getClass()));

        if (secuPassRequired) {
            this.layeredPane = new JLayeredPane();
            this.layeredPane.setName(ControlIdUtil.createControlID("PaneLayered", getClass()));
            createSetupUI();
            hostPanel.add(layeredPane, gbcPanelHost);
        } else {
            hostPanel.add(primaryPanel, gbcPanelHost);
        }

        if (state == null) {
            state = STATE.ACTIVE;
        }

        // create treeList
        createTreeList();

        primaryPanel.setLayout(new GridBagLayout());

        // Create share panel
        JPanel shareManage = createShareManagePanel();
        shareManage.setBorder(new EtchedBorder() {
            private static final long serialVersionUID = -6638861142085643937L;

            @Override
            public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
                // draw only the bottom etched line
                g.setColor(getShadowColor(c));
                g.drawLine(x, y + height - 2, x + width - 1, y + height - 2);
                g.setColor(getHighlightColor(c));
                g.drawLine(x, y + height - 1, x + width - 1, y + height - 1);
            }
        });

        primaryPanel.add(shareManage, ShareHelper.createGridBagConstraints(2, 0, 0, 1.0, 0.0));

        // Holder area for reload

        // setLayout for RELOAD REFRESH VIEW
        this.refreshIndicatorCardLayout = new CardLayout();

        refreshProgressHolderPanel = new JPanel(refreshIndicatorCardLayout);
        refreshProgressHolderPanel.setName(ControlIdUtil.createControlID("PanelRefreshProgressHolder", getClass()));

        // create a PlaceHolderContentPanel
        AbstractPanel placeHolderPanel = new PlaceholderContentPanel();
        placeHolderPanel.create();

        refreshProgressHolderPanel.add(placeHolderPanel, REFRESH_LAYOUT_PROGRESS_INDICATOR);

        // at default CardLayout shows the splitPanelHost area
        // Panel host the tree view and other right panels: shares content
        JSplitPane splitPanelHost = new JSplitPane();

        splitPanelHost.setBorder(BorderFactory.createEmptyBorder());

        // add splitPanelHost to the HolderPanel
        refreshProgressHolderPanel.add(splitPanelHost, REFRESH_LAYOUT_DEFAULT);

        // show default
        this.refreshIndicatorCardLayout.show(this.refreshProgressHolderPanel, REFRESH_LAYOUT_DEFAULT);

        // Add holder to primary panel
        primaryPanel.add(this.refreshProgressHolderPanel, ShareHelper.createGridBagConstraints(1, 0, 1, 1.0, 1.0));

        createLeftPanel(splitPanelHost);

        // All button we need call later
        addButtonsToPanel(buttonPanel);

        // Right panel, host shares of the tree (filesList)
        shareFolder = new TableShareFolderComponent(this, getService(), share, permissionHelper);

        shareFolder.create();
        addTreeKeyListeners();

        shareFolder.getShareFolderTableModel().addTableModelListener(e -> {
            updateSelectedShare();
            if (selectedShare != null) {
                shareFolder.setShare(selectedShare);
            } else {
                shareFolder.setShare(share);
            }
        });

        shareFolder.getShareFolderTable().getSelectionModel().addListSelectionListener(e -> {
            updateButtonState();
            updateSelectedShare();
        });

        // Panel with the folder table and the redistribution overlay
        createRightPanel(splitPanelHost);

        ComponentStyleManager.getInstance().applyStyles(hostPanel);
        return hostPanel;
    }

    private IShareSyncStateCallback createShareSyncStateCallback() {
        return new IShareSyncStateCallback() {

            private Boolean synced = null;
            private String title = null;
            private Icon icon = null;

            @Override
            public void updateShareTabTitle(boolean synced) {
                if (this.synced == null || !this.synced.equals(synced)) {
                    this.synced = synced;
                }
            }

            @Override
            public void updateSyncShareButtonIcon(Icon icon) {
                if (!icon.equals(this.icon)) {
                    this.icon = icon;
                    SwingUtilities.invokeLater(() -> ShareContainer.this.btnSync.setIcon(icon));
                }
            }

            @Override
            public void updateSyncShareButtonTitle(String title) {
                if (!title.equals(this.title)) {
                    this.title = title;
                    SwingUtilities.invokeLater(() -> ShareContainer.this.btnSync.setToolTipText(title));
                }
            }

        };
    }

    private void createTreeList() {
        actionHandler = new UIActionHandler(this);
        ShareTreeDataModel treeModel = new ShareTreeDataModel(owner, getService(), share, actionHandler);

        boolean isTreeFilesEditable = true;

        treeList = new JTree(treeModel);
        treeList.setEditable(isTreeFilesEditable);
        treeList.setDragEnabled(isTreeFilesEditable);
        // when a node is dropped, the node under the cursor is highlighted as drop target
        treeList.setDropMode(DropMode.USE_SELECTION);
        TreeDragAndDropHandler treeDragAndDropHandler = new TreeDragAndDropHandler(this, actionHandler, permissionHelper,
                service);
        treeList.setTransferHandler(treeDragAndDropHandler);
        DragSource.getDefaultDragSource().createDefaultDragGestureRecognizer(treeList, DnDConstants.ACTION_COPY_OR_MOVE, new ShareTreeDragSource(this));
        treeList.setRootVisible(true);
        treeList.setInvokesStopCellEditing(true);
        treeList.setShowsRootHandles(false);
        ShareTreeCellRenderer treeRenderer = new ShareTreeCellRenderer(this);
        treeList.setCellRenderer(treeRenderer);
        ShareTreeCellEditor treeCellEditor = new ShareTreeCellEditor(treeList, treeRenderer, permissionHelper, service);
        treeList.setCellEditor(treeCellEditor);
        TreeMouseClickListener mouseListener = new TreeMouseClickListener(this, actionHandler, treeList);
        treeList.addMouseListener(mouseListener);

        treeList.addMouseListener( new MouseAdapter() {
            @Override
            public void mouseClicked( MouseEvent e ) {
                if (e.getClickCount() == 2 && SwingUtilities.isLeftMouseButton(e)) {
                    actionHandler.downloadAndRunSelectedFiles(PopupMenuMode.TREE_MENU);
                }
            }
        });

        treeList.addTreeWillExpandListener(new TreeWillExpandListener() {

            @Override
            public void treeWillExpand(TreeExpansionEvent event) throws ExpandVetoException {

            }

            @Override
            public void treeWillCollapse(TreeExpansionEvent event) throws ExpandVetoException {
                TreePath path = event.getPath();

                // prevent collapsing the root
                if (path.getPathCount() == 1) {
                    throw new ExpandVetoException(event);
                }

            }

        });
        treeList.addTreeSelectionListener(e -> updateButtonState());
    }

    private void deleteSelectedNode() {
        if (this.actionHandler.getSelectedNodes(PopupMenuMode.TABLE_MENU).isEmpty()) {
            this.actionHandler.removeSelectedElements(PopupMenuMode.TREE_MENU);
        } else {
            this.actionHandler.removeSelectedElements(PopupMenuMode.TABLE_MENU);
        }
    }

    public UIActionHandler getActionHander() {
        return actionHandler;
    }

    /**
     * @return the client
     */
    public IClientContext getClient() {
        return owner.getClient();
    }

    private ComponentListener getComponentListener() {
        return new ComponentListener() {

            @Override
            public void componentHidden(ComponentEvent event) {
                // ignore
            }

            @Override
            public void componentMoved(ComponentEvent event) {
                // ignore
            }

            @Override
            public void componentResized(ComponentEvent event) {
                ShareContainer.this.updateLayeredPanes();
            }

            @Override
            public void componentShown(ComponentEvent event) {
                componentResized(event);
            }

        };
    }

    public String getFilterType() {
        return filterType;
    }

    public ShareUI getOwner() {
        return owner;
    }

    public JPanel getPanel() {
        return owner.getPanel();
    }

    public ShareUI getParent() {
        return getOwner();
    }

    public IShare getRootShare() {
        return share;
    }

    public IShare getSelectedShare() {
        return selectedShare;
    }

    public IServiceWrapper getService() {
        return owner.getService();
    }

    public JTable getTable() {
        return this.shareFolder.getShareFolderTable();
    }

    // #######################
    // ### getter & setter ###
    // #######################

    public JTree getTree() {
        return treeList;
    }

    private void handleFinishedEvent(IDefaultClientEvent event) {
        Class<? extends IDefaultClientEvent> eventType = determineTargetEventClass(event);
        IDefaultClientEvent target = null;
        boolean refreshPending = false;
        for (IDefaultClientEvent outstanding : this.outstandingReloadEvents) {
            if (eventType != null && eventType.isAssignableFrom(outstanding.getClass())) {
                target = outstanding;
            }
            if (ClientEventRefreshViews.class.isAssignableFrom(outstanding.getClass())) {
                refreshPending = true;
                if (target != null) {
                    break;
                }
            }

        }
        if (target != null) {
            if (refreshPending && ClientEventRefreshViews.class.isAssignableFrom(target.getClass())) {
                // the pending refresh is the one being finished
                refreshPending = false;
            }

            this.outstandingReloadEvents.remove(target);
            if (this.outstandingReloadEvents.isEmpty()) {
                setButtonEnabledState(this.btnReload, true);
            }
            if (!refreshPending) {
                this.refreshInProgress = false;
                SwingUtilities.invokeLater(() -> {
                    this.refreshIndicatorCardLayout.show(this.refreshProgressHolderPanel, REFRESH_LAYOUT_DEFAULT);
                });
                updateButtonState();
                setButtonEnabledState(this.filterOwnerButton, true);
                setButtonEnabledState(this.filterShareButton, true);
            }
        }
    }

    private Class<? extends IDefaultClientEvent> determineTargetEventClass(IDefaultClientEvent event) {
        Class<? extends IDefaultClientEvent> targetEvent;
        if (ClientEventViewsRefreshed.class.isAssignableFrom(event.getClass())) {
            targetEvent = ClientEventRefreshViews.class;
        } else if (ClientEventUploadFinished.class.isAssignableFrom(event.getClass())
                || ClientEventUploadCancel.class.isAssignableFrom(event.getClass())
                || ClientEventUploadCancelFinished.class.isAssignableFrom(event.getClass())) {
            // Upload Event
            targetEvent = ClientEventUploadProcessInitiated.class;
        } else if (ClientEventCopyOrMoveCancelled.class.isAssignableFrom(event.getClass())
                || ClientEventCopyOrMoveFinished.class.isAssignableFrom(event.getClass())) {
            targetEvent = ClientEventCopyOrMoveStarted.class;
        } else if (ClientEventDeletionFinished.class.isAssignableFrom(event.getClass())) {
            targetEvent = ClientEventDeletionStarted.class;
        } else {
            targetEvent = null;
        }
        return targetEvent;
    }

    private void handleStartedEvent(IDefaultClientEvent event) {
        // either disable action buttons or nearly all
        this.btnReload.setEnabled(false);
        this.outstandingReloadEvents.add(event);
        if (ClientEventRefreshViews.class.isAssignableFrom(event.getClass())) {
            this.refreshInProgress = true;
            SwingUtilities.invokeLater(() -> {
                this.refreshIndicatorCardLayout.show(this.refreshProgressHolderPanel, REFRESH_LAYOUT_PROGRESS_INDICATOR);
            });
            setButtonEnabledState(this.btnUpload, false);
            setButtonEnabledState(this.btnDownload, false);
            setButtonEnabledState(this.btnSync, false);
            setButtonEnabledState(this.btnTrash, false);
            setButtonEnabledState(this.btnShareMember, false);
            setButtonEnabledState(this.btnAdd, false);
            setButtonEnabledState(this.filterOwnerButton, false);
            setButtonEnabledState(this.filterShareButton, false);
        }
    }

    public boolean isRedistributionPending() {
        return redistributionPending;
    }

    private boolean isRedistributionRequiredForShare(String shareUUID) throws ReadShareMembersException {
        if (permissionHelper.isLoggedInUserOwnerOfShare(selectedShare)) {
            // never display notification for owner
            redistributionPending = false;
            return redistributionPending;
        }

        if (shareUUID.equals(share.getUuid())) {
            // do not show if sharelistNode is selected
            redistributionPending = false;
            return redistributionPending;
        }

        redistributionPending = service.isRedistributionRequiredForShare(shareUUID);

        return redistributionPending;
    }

    private boolean isSecuPassRequired() {
        // check E2E
        boolean isE2E = UserHelper.isE2EAccount(this.client.getUser(true));

        if (isE2E) {
            return false;
        } else {
            return true;
        }
    }

    public void openInviteUsersToShareDialog() {
        new InviteToShareDialog(owner, getClient(), owner.getService(), getSelectedShare(), owner.getExceptionHandler()).setVisible(true);
    }

    public void openInviteUsersToShareDialog(IShare selectedShare) {
        setSelectedShare(selectedShare);
        openInviteUsersToShareDialog();
    }

    private void removeRedistributionMessage() {
        SwingUtilities.invokeLater(() -> {

            this.folderTranslucentPanel.setVisible(false);
            if (this.redistributionPanel != null) {
                this.redistributionPanel.setVisible(false);
                this.folderLayeredPane.remove(this.redistributionPanel);
                this.redistributionPanel = null;
            }

        });
    }

    public void selectTargetNode(INode targetNode) {
        if (targetNode != null) {
            IFolder parentNode;
            if (targetNode instanceof IFolder) {
                // a folder is selected itself rather than its parent
                parentNode = (IFolder) targetNode;
            } else {
                parentNode = this.owner.getService().getParent(targetNode);
            }
            IFolder finalParentNode = parentNode;
            JTree tree = this.treeList;
            TreePath path = ((ShareTreeDataModel) tree.getModel()).getPathToNode(finalParentNode);

            SwingUtilities.invokeLater(() -> {
                tree.setSelectionPath(path);
                this.actionHandler.displaySelectedTreeNodeIntoTable();

                if (finalParentNode != null && !finalParentNode.getUuid().equalsIgnoreCase(targetNode.getUuid())) {
                    // select the target in the table view
                    this.shareFolder.selectTargetNode(targetNode);
                    this.shareFolder.getShareFolderTable().requestFocusInWindow();
                } else {
                    // keep the focus in the tree view
                    tree.requestFocusInWindow();
                }

                // notify that the target node has been selected
                this.client.getPublisher().publish(new ClientEventSelectTargetNodeNodeSelected());
            });
        }
    }

    @Generated
    public void setSelectedShare(IShare selectedShare) {
        this.selectedShare = selectedShare;
    }

    private void setButtonEnabledState(JButton button, boolean state) {
        if (button != null) {
            SwingUtilities.invokeLater(() -> {
                button.setEnabled(state);
            });
        }
    }

    private void setTextFieldEnabledState(JTextField text, boolean state) {
        if (text != null) {
            SwingUtilities.invokeLater(() -> {
                text.setEnabled(state);
            });
        }
    }

    private void setState(STATE state) {
        this.state = state;
        switch (state) {
            case SECUPASS_PENDING:
                // at default
                break;
            case SECUPASS_FINISHED:
                // inform others about secupass activation
                client.getPublisher().publish(new ClientEventRefreshViews(ShareUI.EVENT_SCOPE));
                owner.checkUserState();
                client.getPublisher().publish(new ClientEventSecupassActivated());
                break;
            case ACTIVE:
                activationFinished();

                // #################################
                // update redistribution-state
                // #################################
                updateSelectedShare();
                break;
            default:
                break;
        }
    }

    // #######################
    // ### redistribution ###
    // #######################

    private void showRedistributionMessage() {
        // queued like removeRedistributionMessage, so a removal asked for before cannot take the new overlay away
        SwingUtilities.invokeLater(() -> {
        if (state == STATE.ACTIVE && this.redistributionPanel == null) {
            this.folderTranslucentPanel.setVisible(true);
            createRedistributionUI();
            this.redistributionPanel.setVisible(true);

            this.redistributionPanel.create();
            this.redistributionPanel.setName(ControlIdUtil.createControlID("PanelRedistribution", getClass()));
            this.redistributionPanel.startProgress();
            updateLayeredPanes();
        }
        });
    }

    public boolean synchronizeShare(boolean blockUserFeedback) {
        boolean result = this.owner.synchronizeShare(blockUserFeedback);
        // refresh the table view
        actionHandler.updateViews(share, false);
        return result;
    }

    public boolean synchronizeShare() {
        return this.synchronizeShare(false);
    }

    public boolean synchronizeShare(IShare selectedShare) {
        setSelectedShare(selectedShare);
        return synchronizeShare();
    }

    /**
     * If user closed or registered over splash-screen this method will be called
     */
    public void updateAccessState() {
        if (this.state == STATE.SECUPASS_PENDING) {
            setState(STATE.ACTIVE);
        }
    }

    private void updateButtonState() {
        if (!this.refreshInProgress) {

            if (permissionHelper.canCreateShare()) {
                SwingUtilities.invokeLater(() -> {
                    btnAdd.setEnabled(true);
                });
            }

            // enable or disable buttons according to permission and selection
            // null-test is used to prevent NullPointer-Exceptions since it could happen, if
            // the state changed but the action during return to default-mode is due.
            List<INode> treeNodes = new ArrayList<>();
            IShareCache shareCache = client.getShareCache();
            for (INode node : actionHandler.getSelectedNodes(PopupMenuMode.TREE_MENU)) {
                INode nodeFromCache = shareCache.findNodeByUuid(node.getUuid());
                if (nodeFromCache != null) {
                    treeNodes.add(nodeFromCache);
                } else {
                    treeNodes.add(node);
                }
            }

            List<INode> tableNodes = new ArrayList<>();
            for (INode node : actionHandler.getSelectedNodes(PopupMenuMode.TABLE_MENU)) {
                INode nodeFromCache = shareCache.findNodeByUuid(node.getUuid());
                if (nodeFromCache != null) {
                    tableNodes.add(nodeFromCache);
                } else {
                    tableNodes.add(node);
                }
            }
            // calculate the shares related to the selection
            Set<IShare> relatedShares = new HashSet<>();

            // determine shares for table selection which contains directly a share or a folder/file
            if (!tableNodes.isEmpty()) {
                for (INode node : tableNodes) {
                    if (node.getParentUuid() != null) {
                        IShare share = service.getShareByNode(node);
                        if (share != null) {
                            relatedShares.add(share);
                        }
                    } else {
                        if (ServiceWrapper.isServerDTO(node) && node instanceof IShare) {
                            relatedShares.add((IShare) node);
                        }
                    }
                }
            }

            // determine shares for tree selection which contains directly a share or a folder/file
            if (!treeNodes.isEmpty()) {
                for (INode node : treeNodes) {
                    if (node.getParentUuid() != null) {
                        IShare share = service.getShareByNode(node);
                        if (share != null) {
                            relatedShares.add(share);
                        }
                    } else {
                        if (ServiceWrapper.isServerDTO(node) && node instanceof IShare) {
                            relatedShares.add((IShare) node);
                        }
                    }
                    if (BaseNodeWrapper.class.isAssignableFrom(node.getClass())) {
                        setButtonEnabledState(btnSearch, false);
                        setButtonEnabledState(btnClearSearch, false);
                        setTextFieldEnabledState(searchText, false);
                        setButtonEnabledState(btnListView, false);
                    } else {
                        setButtonEnabledState(btnSearch, true);
                        setButtonEnabledState(btnClearSearch, true);
                        setTextFieldEnabledState(searchText, true);
                        setButtonEnabledState(btnListView, true);
                    }
                }
            }

            // a selected share is only set if the selection belongs to exactly one share
            if (relatedShares.size() == 1) {
                selectedShare = relatedShares.iterator().next();
            } else {
                selectedShare = null;
            }

            // check for all related shares whether writing, deletion and invitations are allowed

            boolean isWriteableOnAll = true;
            boolean isDeletableOnAll = true;

            boolean allowsAllInviteUsers = true;
            boolean canInviteMembersToAll = true;

            boolean isServerDtoOnAll = true;

            for (IShare s : relatedShares) {
                // permission same for all so the first false return false for all
                if (isWriteableOnAll && !permissionHelper.isShareWriteable(s)) {
                    isWriteableOnAll = false;
                }

                if (isDeletableOnAll && !permissionHelper.canDeleteShare(s)) {
                    isDeletableOnAll = false;
                }

                if (allowsAllInviteUsers && !service.shareAllowesInvitingUsers(s)) {
                    allowsAllInviteUsers = false;
                }

                if (canInviteMembersToAll && !permissionHelper.canInviteMembers(s)) {
                    canInviteMembersToAll = false;
                }

                if (isServerDtoOnAll && !ServiceWrapper.isServerDTO(s)) {
                    isServerDtoOnAll = false;
                }

            }

            if (relatedShares.isEmpty()) {
                isWriteableOnAll = false;
                isDeletableOnAll = false;
                allowsAllInviteUsers = false;
                canInviteMembersToAll = false;
                isServerDtoOnAll = false;
            }

            final boolean enableTrash = (!treeNodes.isEmpty() || !tableNodes.isEmpty()) && isWriteableOnAll
                    && isDeletableOnAll && permissionHelper.canDeleteAllNodes(actionHandler.getSelectedNodes(PopupMenuMode.TABLE_MENU));
            final boolean showInviteUsersTo = allowsAllInviteUsers;
            final boolean canInviteMembersTo = canInviteMembersToAll;
            final boolean enableUpload = !treeNodes.isEmpty() && isWriteableOnAll;
            boolean enableDownloadT = !tableNodes.isEmpty() && isServerDtoOnAll;
            if (!enableDownloadT && isServerDtoOnAll && !treeNodes.isEmpty()) {
                // in tree: check for each entry if it has children
                for (INode n : treeNodes) {
                    if (this.service.hasChildren(n)) {
                        enableDownloadT = true;
                        break;
                    }
                }
            }
            if (tableNodes.size() == 1 && tableNodes.get(0) instanceof IFileNode) {
                enableDownloadT = ((IFileNode) tableNodes.get(0)).getState() == 3;
            }
            try {
                if (selectedShare != null && isRedistributionRequiredForShare(selectedShare.getUuid())) {
                    enableDownloadT = false;
                }
            } catch (ReadShareMembersException e1) {
                enableDownloadT = false;
            }

            final boolean enableDownload = enableDownloadT;
            SwingUtilities.invokeLater(() -> {

                if (btnUpload != null) {
                    btnUpload.setEnabled(enableUpload);
                }

                btnDownload.setEnabled(enableDownload);

                if (btnTrash != null) {
                    btnTrash.setEnabled(enableTrash);
                }

                if (treeNodes.isEmpty()) {
                    actionHandler.selectTreeNode(selectedShare);
                }

                if (btnShareMember != null) {
                    btnShareMember.setEnabled(showInviteUsersTo && canInviteMembersTo);
                }

            });

            // ---- SYNC -----------------------------------------------------------

            if (btnSync != null) {
                boolean enableSync = false;
                try {

                    if (selectedShare != null && permissionHelper.isShareWriteable(selectedShare)
                            && !isRedistributionRequiredForShare(selectedShare.getUuid())) {
                        if (this.service.hasChildren(selectedShare)
                                || workspaceResolver.isShareUnderSynchronization(selectedShare.getUuid())) {
                            enableSync = true;
                        } else {
                            enableSync = false;
                        }
                    }
                } catch (ReadShareMembersException e) {
                    enableSync = false;
                }

                final boolean enableSyncFinal = enableSync;
                SwingUtilities.invokeLater(() -> {
                    btnSync.setEnabled(enableSyncFinal);
                });

                if (syncStatusProvider != null && selectedShare != null) {
                    try {
                        // the shown container's button takes the share's status (the three containers share one provider)
                        this.syncStatusProvider.addCallback(selectedShare, createShareSyncStateCallback());
                        this.syncStatusProvider.updateShareSyncronizedStatus(selectedShare);

                    } catch (Exception e) {
                        ExceptionDialog.showExceptionDialog(e, client);
                    }
                }

            }

        }
    }

    private void updateLayeredPanes() {
        SwingUtilities.invokeLater(() -> {
            // UI Element registration
            if (this.layeredPane != null) {

                int width = this.layeredPane.getWidth();
                int height = this.layeredPane.getHeight();

                int x = width / 2 - RegisterDialogPanel.DESIRED_DIMENSION_EMBEDDED.width / 2;
                int y = height / 2 - RegisterDialogPanel.DESIRED_DIMENSION_EMBEDDED.height / 2;
                if (registerPanel != null) {
                    registerPanel.setBounds(x, y, RegisterDialogPanel.DESIRED_DIMENSION_EMBEDDED.width,
                            RegisterDialogPanel.DESIRED_DIMENSION_EMBEDDED.height);
                }

                primaryPanel.setBounds(0, 0, width, height);
                translucentPanel.setBounds(0, 0, width, height);
                layeredPane.revalidate();
                layeredPane.repaint();
            }

            if (this.folderLayeredPane != null) {

                int width = this.folderLayeredPane.getWidth();
                int height = this.folderLayeredPane.getHeight();

                int x = width / 2 - RedistributionPendingDialogPanel.DESIRED_DIMENSION.width / 2;
                int y = height / 2 - RedistributionPendingDialogPanel.DESIRED_DIMENSION.height / 2;
                if (redistributionPanel != null) {
                    redistributionPanel.setBounds(x, y, RedistributionPendingDialogPanel.DESIRED_DIMENSION.width,
                            RedistributionPendingDialogPanel.DESIRED_DIMENSION.height);
                }

                folderTranslucentPanel.setBounds(0, 0, width, height);
                rightPanel.setBounds(0, 0, width, height);
                this.folderLayeredPane.revalidate();
                this.folderLayeredPane.repaint();
            }

        });

    }

    private synchronized void updateSelectedShare() {

        INode selectedNode = ((ShareFolderModel) shareFolder.getShareFolderTableModel()).getParentNode();
        final IShare selShare;
        if (ServiceWrapper.isServerDTO(selectedNode)) {
            IShare selectedShare;
            if (selectedNode instanceof IShare) {
                selectedShare = (IShare) selectedNode;
            } else {
                selectedShare = service.getShareByNode(selectedNode);
            }

            if (selectedShare != null) {
                selShare = selectedShare;
            } else {
                selShare = null;
            }

        } else {
            // remove all notifications and return
            this.removeRedistributionMessage();
            return;
        }

        // determine selected global-selection in UI
        selectedShare = selShare;

        if (selectedShare != null) {
            // verify redistribution state
            boolean redistributionState = false;
            try {
                redistributionState = isRedistributionRequiredForShare(selectedShare.getUuid());
            } catch (ReadShareMembersException e) {
                ExceptionDialog.showExceptionDialog(e, client);
            }

            if (redistributionState) {
                this.showRedistributionMessage();
            } else {
                this.removeRedistributionMessage();
            }
        }
    }

    private enum STATE {
        SECUPASS_PENDING, SECUPASS_FINISHED, ACTIVE
    }

}
