/*
 * Shows a Swing dialog that follows one share synchronization from scanning and indexing through
 * user confirmation and file transfer to its end, and lets the user confirm, stop, minimize or
 * close it. The constructor registers one client-event listener per sync event type, and each
 * listener passes its event to the Swing event thread, where a handle method updates the status
 * labels, progress bar, table model and buttons. The shared SyncProgress counters, the
 * confirmClosing flag and the worker callbacks connect those handlers to the Sync and Cancel
 * actions. Closing always goes through dialogCloseAllowed and then closeWindow, which unregisters
 * every listener before disposing the window.
 */
package com.dravanix.client.sync.dialogs;

import com.dravanix.client.Messages;
import com.dravanix.client.event.AbstractClientEventListener;
import com.dravanix.client.event.ClientWindowMinimizeEvent;
import com.dravanix.client.event.ClientWindowRestoreEvent;
import com.dravanix.client.event.IClientEventListener;
import com.dravanix.client.event.IClientEventPublisher;
import com.dravanix.client.event.IDefaultClientEvent;
import com.dravanix.client.swing.component.table.NextFocusHandler;
import com.dravanix.client.swing.component.table.PreviousFocusHandler;
import com.dravanix.client.swing.crossplatform.CrossplatformUtil;
import com.dravanix.client.swing.crossplatform.CurrentPlatform;
import com.dravanix.client.swing.dialog.AbstractBaseDialog;
import com.dravanix.client.swing.dialog.generic.DialogFactory;
import com.dravanix.client.swing.dialog.generic.MessageDialogType;
import com.dravanix.client.swing.handler.UIActionHandler;
import com.dravanix.client.swing.icon.FontAwesomeUtil;
import com.dravanix.client.swing.table.panel.SyncStatusIconColumnRenderer;
import com.dravanix.client.swing.util.ControlIdUtil;
import com.dravanix.client.swing.util.ShareHelper;
import com.dravanix.client.sync.dialogs.confirm.SyncConfirmTable;
import com.dravanix.client.sync.dialogs.confirm.SyncConfirmTableModel;
import com.dravanix.client.sync.dialogs.confirm.renderer.FilePathColumnRenderer;
import com.dravanix.client.sync.dialogs.confirm.renderer.SyncStatusColumnRenderer;
import com.dravanix.client.sync.event.ClientSyncCanceledForbiddenFilenameEvent;
import com.dravanix.client.sync.event.ClientSyncConfirmationFinishedEvent;
import com.dravanix.client.sync.event.ClientSyncConfirmationStartedEvent;
import com.dravanix.client.sync.event.ClientSyncConflictResolutionCanceledEvent;
import com.dravanix.client.sync.event.ClientSyncConflictResolutionFinishedEvent;
import com.dravanix.client.sync.event.ClientSyncConflictResolutionStartedEvent;
import com.dravanix.client.sync.event.ClientSyncDataRoomLimitReachedEvent;
import com.dravanix.client.sync.event.ClientSyncDialogEntryAddedEvent;
import com.dravanix.client.sync.event.ClientSyncDialogEntryUpdatedEvent;
import com.dravanix.client.sync.event.ClientSyncFileIndexedEvent;
import com.dravanix.client.sync.event.ClientSyncFileIndexingFinishedEvent;
import com.dravanix.client.sync.event.ClientSyncFileIndexingStartedEvent;
import com.dravanix.client.sync.event.ClientSyncFileScannedEvent;
import com.dravanix.client.sync.event.ClientSyncFileSynchronizationFinishedEvent;
import com.dravanix.client.sync.event.ClientSyncFileSynchronizationSkippedEvent;
import com.dravanix.client.sync.event.ClientSyncFileSynchronizationStartedEvent;
import com.dravanix.client.sync.event.ClientSyncShareUpToDateEvent;
import com.dravanix.client.sync.event.ClientSyncSynchronizationFailedEvent;
import com.dravanix.client.sync.event.ClientSyncSynchronizationFinishedEvent;
import com.dravanix.client.sync.event.ClientSyncSynchronizationStartedEvent;
import com.dravanix.client.sync.event.ClientSyncTerminatedEvent;
import com.dravanix.client.sync.event.ClientSyncWorkspaceResolutionCanceledEvent;
import com.dravanix.client.sync.event.ClientSyncWorkspaceResolutionStartedEvent;
import com.dravanix.client.sync.progress.SyncProgress;
import com.dravanix.client.sync.resolution.queue.ISyncResolutionQueue;
import com.dravanix.client.sync.stat.TreeStatistics;
import com.dravanix.client.sync.util.FileNameShortener;
import com.dravanix.client.sync.workers.ISyncThreadCallback;
import com.dravanix.client.sync.workers.ISyncUICallback;
import com.dravanix.util.FileUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import jiconfont.icons.font_awesome.FontAwesome;
import jiconfont.swing.IconFontSwing;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.extern.log4j.Log4j2;
import lombok.val;

import org.apache.commons.lang3.ClassUtils;
import org.apache.commons.lang3.StringUtils;

@Log4j2
public class ShareSyncDialog extends AbstractBaseDialog implements ISyncUICallback {

    private static final long serialVersionUID = -6204637716547765344L;

    /**
     * Longest path shown in the status line while a file is being transferred; longer absolute
     * paths are passed through FileNameShortener.shortenPath with this limit, and the full path
     * goes into the tooltip instead.
     */
    private static final int MAX_DISPLAY_FILENAME_LENGTH = 72;

    /**
     * Top inset, in pixels, shared by the indexing placeholder, the details label and the table
     * scroll pane that later takes the placeholder's slot.
     */
    private static final int BODY_TOP_MARGIN = 5;

    /**
     * Bottom inset, in pixels, used together with BODY_TOP_MARGIN for the same components.
     */
    private static final int LABEL_VPADDING = 10;

    private JLabel lblStatus;

    /**
     * Main line of progress text; every handler rewrites it. It starts as a single space, and
     * handlers reset it to one, so it never holds an empty string that could drop its line height.
     */
    private JLabel lblStatusDetails;

    /**
     * Hidden until the user presses Sync. It runs indeterminate during indexing and is then given
     * a 0..entriesCount range once synchronization starts.
     */
    private JProgressBar pbStatus;

    /**
     * Given to the table model only once, when createDialogBody builds the model, so a queue set
     * later stays in this field alone.
     */
    private ISyncResolutionQueue resolutionQueue;

    @Getter(AccessLevel.PROTECTED)
    private SyncProgress syncStatus;

    private IClientEventPublisher publisher;

    /**
     * When true, closing while any worker callback is still running asks the user first. Every
     * finished, failed or canceled state, and the forbidden-filename event, set it to false so the
     * window then closes without a question.
     */
    private boolean confirmClosing = true;

    /**
     * True only while the cancel confirmation question from dialogCloseAllowed is open; callers
     * read it through getConfirmationDialogShown.
     */
    private boolean confirmationDialogShown = false;

    /**
     * Listeners this dialog registered with the publisher, kept so closeWindow can unregister
     * exactly the same set.
     */
    private transient List<IClientEventListener> registeredListeners = new LinkedList<>();

    /**
     * Worker callbacks added through addCallback. Sync calls confirmSynchronization on each one,
     * and a confirmed cancel calls terminate on each one.
     */
    private List<ISyncThreadCallback> callbacks = new ArrayList<>();

    /**
     * If set, a successful finish closes and disposes the dialog at once instead of leaving the
     * result on screen.
     */
    private boolean closeOnSuccess = false;

    /**
     * Set once by onSuccessfulSyncFinish and never reset; isFinishedSuccessfully reports it.
     */
    private boolean finishedSuccessfully = false;

    private JButton btnSync;

    private JButton btnCancel;

    private JButton btnMinimize;

    private SyncConfirmTableModel confirmTableModel;

    private SyncConfirmTable confirmTable;

    /**
     * Escape handler shared by the buttons, the table and the success view, so Escape acts like
     * the Cancel button wherever focus is.
     */
    private KeyListener myKeyListener;

    /**
     * Body panel kept from createDialogBody so updateUIAfterIndexing can swap the placeholder for
     * the table later.
     */
    private JPanel bodyPanel;

    /**
     * Placeholder with a clock icon and waiting message that fills the table slot until indexing
     * finishes.
     */
    private JPanel waitForIndexingPane;

    // handler for UI actions such as showing the properties of an entry
    private UIActionHandler actionHandler;

    /**
     * The caller's share name only fills the heading of the up-to-date success view. The publisher
     * is stored before initDialog because createListeners registers with it straight away.
     */
    public ShareSyncDialog(final Component parent, final IClientEventPublisher publisher, final String shareName,
                           final UIActionHandler actionHandler) {
        super(parent);
        // Must be set before initDialog, because registerListeners calls
        // publisher.registerListener on every new listener.
        this.publisher = publisher;
        this.actionHandler = actionHandler;

        setShowFooterPanel(false);
        // Creates the progress counters and registers all event listeners, so events can reach
        // this dialog from here on.
        initDialog();

        myKeyListener = createKeyListener();

        // The window's close control does nothing by itself; the window listener below sends it
        // through dialogCloseAllowed, so an unconfirmed close leaves the sync running.
        setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        initWindowListener();

        getDialogPanel().setCreateHeader(true);
        getDialogPanel().setHeaderText(Messages.LBL_SYNC_MAIN_DIALOG_HEADER);

        // setting up share up to date layer
        getDialogPanel().setCreateSuccessView(true);
        getDialogPanel().setSuccessHeading(String.format(Messages.LBL_SYNC_STATUS_SHARE_UP_TO_DATE_HEADER, shareName));
        getDialogPanel().setSuccessText(Messages.LBL_SYNC_STATUS_SHARE_UP_TO_DATE_TEXT);
        getDialogPanel().setSuccessViewKeyListener(myKeyListener);
        // Its close button leads to successCloseButtonCallback, which hides the dialog and then
        // disposes it.
        getDialogPanel().setShowSuccessCloseButton(true);

        getDialogPanel().setHeaderLogo(FontAwesome.EXCHANGE, FontAwesomeUtil.DRAVANIX_COLOR);

        setShowDialogIcon(false);

        // Opens at the left edge, 100 pixels down, 1000 by 550 pixels, and the user may resize it.
        this.setBounds(0, 100, 1000, 550);
        setResizable(true);
    }

    /**
     * Callbacks are used to confirm or terminate the workers; with none added, closing never asks
     * and Sync only shows the progress bar.
     */
    public void addCallback(final ISyncThreadCallback callback) {
        callbacks.add(callback);
    }

    /**
     * Listeners are unregistered before dispose, so events published after closing no longer reach
     * handlers that touch this disposed window.
     */
    private void closeWindow() {
        registeredListeners.forEach(publisher::unregisterListener);
        dispose();
    }

    @Override
    public void createDialogBody(final JPanel bodyPanel) {
        this.bodyPanel = bodyPanel;
        confirmTableModel = new SyncConfirmTableModel();
        // The model picks up the resolution queue held at this moment; if it is still null here,
        // the model gets null.
        confirmTableModel.setResolutionQueue(resolutionQueue);

        confirmTable = new SyncConfirmTable(confirmTableModel);
        confirmTable.setFillsViewportHeight(true);
        confirmTable.getTableHeader().setReorderingAllowed(false);
        confirmTable.setRowSelectionAllowed(true);
        confirmTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        confirmTable.setShowGrid(false);
        confirmTable.setIntercellSpacing(new Dimension(0, 0));
        // Grid lines and cell spacing are off, and each row is 4 pixels taller than the default
        // height.
        confirmTable.setRowHeight(confirmTable.getRowHeight() + 4);

        // Column 0 holds the status icon and is fixed at 24 pixels, not resizable. Columns 1 and 2
        // share the remaining width by preferred sizes of 645 and 430 pixels.
        confirmTable.getColumnModel().getColumn(0).setResizable(false);
        confirmTable.getColumnModel().getColumn(0).setMaxWidth(24);
        confirmTable.getColumnModel().getColumn(0).setMinWidth(24);
        confirmTable.getColumnModel().getColumn(0).setCellRenderer(new SyncStatusIconColumnRenderer());
        confirmTable.getColumnModel().getColumn(1).setPreferredWidth(645);
        confirmTable.getColumnModel().getColumn(1).setCellRenderer(new FilePathColumnRenderer(85));
        confirmTable.getColumnModel().getColumn(2).setPreferredWidth(430);
        confirmTable.getColumnModel().getColumn(2).setCellRenderer(new SyncStatusColumnRenderer());
        JPopupMenu popupMenu = new JPopupMenu();
        popupMenu.setName(ControlIdUtil.createControlID("popupMenu", this));
        JMenuItem propMnItem = new JMenuItem(Messages.LBL_MENU_PROPERTIES);
        propMnItem.setName(ControlIdUtil.createControlID("propertiesMenuItem", this));

        final String s = "Properties can't be opened";
        // Opens properties for the selected row's node through the action handler. A right-click
        // with no selection, or a row index the model cannot resolve to an entry, only logs a
        // warning.
        propMnItem.addActionListener(e -> {
            // getSelectedRow returns -1 when nothing is selected, so the lookup runs only for a
            // real row.
            if (confirmTable.getSelectedRow() > -1) {
                val entry = confirmTableModel.getEntry(confirmTable.getSelectedRow());
                if (entry != null) {
                    actionHandler.showProperties(entry.getNode());
                } else {
                    log.warn("No entry selected. " + s);
                }
            } else {
                log.warn("No row selected");
            }
        });
        popupMenu.add(propMnItem);
        confirmTable.setComponentPopupMenu(popupMenu);
        // The table stays hidden behind the waiting placeholder until indexing finishes;
        // updateUIAfterIndexing wraps it in a scroll pane and shows it.
        confirmTable.setVisible(false);

        val clockIcon = IconFontSwing.buildIcon(FontAwesome.CLOCK_O, 30, FontAwesomeUtil.DRAVANIX_COLOR);

        waitForIndexingPane = new JPanel(new BorderLayout());
        waitForIndexingPane.setBorder(BorderFactory.createLineBorder(Color.GRAY));
        waitForIndexingPane.setBackground(Color.WHITE);
        final JLabel label = new JLabel(Messages.MSG_SYNC_WAIT_FOR_INDEXING, SwingConstants.CENTER);
        label.setIcon(clockIcon);
        waitForIndexingPane.add(label, BorderLayout.CENTER);

        // Replaces the actions Swing binds to Tab and Shift+Tab inside a table with the focus
        // handlers, so those keys no longer step through the cells.
        final ActionMap confirmTableActionMap = confirmTable.getActionMap();
        confirmTableActionMap.put("selectPreviousColumnCell", new PreviousFocusHandler());
        confirmTableActionMap.put("selectNextColumnCell", new NextFocusHandler());

        lblStatus = new JLabel();
        // Starts as one space so the label keeps a line of height before any status text arrives.
        lblStatusDetails = new JLabel(" ");
        pbStatus = new JProgressBar();
        pbStatus.setVisible(false);

        lblStatus.setText(Messages.LBL_SYNC_STATUS_SYNCHRONIZATION_CONFIRMATION);

        GridBagConstraints grid = ShareHelper.createGridBagConstraints(2, 0, 0, 1, 0, GridBagConstraints.CENTER,
                new Insets(0, 0, 10, 0));
        // The status heading goes in the top slot, with 10 pixels below it.
        this.bodyPanel.add(lblStatus, grid);

        grid = ShareHelper.createGridBagConstraints(1, 0, 1, 1.0, 1.0, GridBagConstraints.CENTER,
                new Insets(BODY_TOP_MARGIN, 0, LABEL_VPADDING, 0));

        // The placeholder gets weights of 1.0 in both directions, so it takes all extra space.
        // updateUIAfterIndexing later puts the scroll pane in the same slot with the same
        // constraints.
        this.bodyPanel.add(waitForIndexingPane, grid);
        grid = ShareHelper.createGridBagConstraints(2, 0, 2, 1, 0, GridBagConstraints.SOUTH,
                new Insets(BODY_TOP_MARGIN, 0, LABEL_VPADDING, 0));

        this.bodyPanel.add(lblStatusDetails, grid);

        // A fixed 100 by 30 pixel holder keeps the row's height reserved while the progress bar
        // inside it is hidden.
        JPanel progressPane = new JPanel(new GridBagLayout());
        progressPane.setMinimumSize(new Dimension(100, 30));
        progressPane.setPreferredSize(new Dimension(100, 30));
        grid = ShareHelper.createGridBagConstraints(1, 0, 0, 1, 1, GridBagConstraints.CENTER, new Insets(0, 0, 0, 0));
        progressPane.add(pbStatus, grid);

        grid = ShareHelper.createGridBagConstraints(1, 0, 3, 1, 0, GridBagConstraints.SOUTH, new Insets(0, 0, 0, 0));
        this.bodyPanel.add(progressPane, grid);

        final JPanel buttonsPane = new JPanel(new GridBagLayout());
        grid = ShareHelper.createGridBagConstraints(1, 0, 4, 1, 0, GridBagConstraints.SOUTH, new Insets(0, 0, 0, 0));
        this.bodyPanel.add(buttonsPane, grid);

        // The Sync and Cancel labels set here are replaced below with the Messages texts through
        // the getters.
        btnSync = new JButton("Sync");
        btnSync.addActionListener(e -> onBtnSyncClicked());

        btnCancel = new JButton("Cancel");
        btnCancel.addActionListener(e -> onBtnCancelClicked());

        grid = ShareHelper.createGridBagConstraints(1, 2, 0, 1.0, 1.0, GridBagConstraints.CENTER,
                new Insets(0, 0, 0, 0));

        // An empty panel with weight 1.0 absorbs the row's spare width and pushes the buttons to
        // the right edge.
        buttonsPane.add(new JPanel(), grid);
        grid = ShareHelper.createGridBagConstraints(1, 3, 0, 0, 0, GridBagConstraints.EAST,
                new Insets(15, 10, 0, 0));
        buttonsPane.add(btnSync, grid);
        grid = ShareHelper.createGridBagConstraints(1, 4, 0, 0, 0, GridBagConstraints.EAST,
                new Insets(15, 10, 0, 0));
        buttonsPane.add(btnCancel, grid);

        // The Minimize button exists only on Windows. On other platforms btnMinimize stays null,
        // and getControlButtonMinimize returns null, so callers must check for it as
        // updateUIAfterIndexing does.
        if (CrossplatformUtil.getPlatform() == CurrentPlatform.WINDOWS) {
            btnMinimize = new JButton("Minimize");
            btnMinimize.addActionListener(e -> onBtnMinimizeClicked());
            grid = ShareHelper.createGridBagConstraints(1, 1, 0, 0, 0, GridBagConstraints.EAST,
                    new Insets(15, 10, 0, 0));
            buttonsPane.add(btnMinimize, grid);
            getControlButtonMinimize().setText(Messages.BTN_SYNC_MINIMIZE);
            getControlButtonMinimize().addKeyListener(myKeyListener);
            // Minimize stays disabled until indexing has finished and the table is shown.
            getControlButtonMinimize().setEnabled(false);
        }
        getControlButtonSync().setText(Messages.BTN_SYNC_SYNCHRONIZE);
        // Sync stays disabled until the confirmation statistics arrive and
        // handleConfirmationStartedEvent enables it.
        getControlButtonSync().setEnabled(false);
        getControlButtonCancel().setText(Messages.BTN_SYNC_STOP_SYNCHRONIZATION);

        // Escape is caught on each focusable control here, as well as on the success view's
        // listener set in the constructor.
        getControlButtonCancel().addKeyListener(myKeyListener);
        getControlButtonSync().addKeyListener(myKeyListener);
        confirmTable.addKeyListener(myKeyListener);
    }

    /**
     * Only key presses count. Escape leads to onBtnCancelClicked, so it asks for confirmation or
     * closes exactly as the Cancel button does.
     */
    private KeyListener createKeyListener() {
        return new KeyListener() {

            @Override
            public void keyTyped(KeyEvent e) {
            }

            @Override
            public void keyReleased(KeyEvent e) {
            }

            @Override
            public void keyPressed(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
                    ShareSyncDialog.this.onBtnCancelClicked();
                }
            }
        };
    }

    /**
     * Creates one listener per event type, each returning a single class from getEventTypes, and
     * registers all of them in one call. Every onEventFired only schedules its handler with
     * SwingUtilities.invokeLater, so labels, the table model and buttons change on the Swing event
     * thread, whatever thread the publisher fires from.
     */
    private void createListeners() {
        final IClientEventListener restoreListener = new AbstractClientEventListener() {

            @Override
            @SuppressWarnings("unchecked")
            public Class<? extends IDefaultClientEvent>[] getEventTypes() {
                return new Class[] { ClientWindowRestoreEvent.class };
            }

            @Override
            public void onEventFired(final IDefaultClientEvent event) {
                // A restore event makes the dialog visible again after the user minimized it.
                SwingUtilities.invokeLater(ShareSyncDialog.this::restoreWindow);
            }
        };

        final IClientEventListener minimizeListener = new AbstractClientEventListener() {

            @Override
            @SuppressWarnings("unchecked")
            public Class<? extends IDefaultClientEvent>[] getEventTypes() {
                return new Class[] { ClientWindowMinimizeEvent.class };
            }

            @Override
            public void onEventFired(final IDefaultClientEvent event) {
                // Also the way the Minimize button takes effect: onBtnMinimizeClicked publishes
                // this same event type, and this listener then hides the window.
                SwingUtilities.invokeLater(ShareSyncDialog.this::hideWindow);
            }
        };

        final IClientEventListener fileIndexedListener = new AbstractClientEventListener() {

            @Override
            @SuppressWarnings("unchecked")
            public Class<? extends IDefaultClientEvent>[] getEventTypes() {
                return new Class[] { ClientSyncFileIndexedEvent.class };
            }

            @Override
            public void onEventFired(final IDefaultClientEvent event) {
                // Ignores the event's contents; the handler only increments the indexed counter.
                SwingUtilities.invokeLater(ShareSyncDialog.this::handleFileIndexedEvent);
            }
        };

        final IClientEventListener fileScannedListener = new AbstractClientEventListener() {

            @Override
            @SuppressWarnings("unchecked")
            public Class<? extends IDefaultClientEvent>[] getEventTypes() {
                return new Class[] { ClientSyncFileScannedEvent.class };
            }

            @Override
            public void onEventFired(final IDefaultClientEvent event) {
                // The cast is safe because this listener declares only ClientSyncFileScannedEvent
                // in getEventTypes.
                SwingUtilities.invokeLater(() -> ShareSyncDialog.this.handleFileScannedEvent((ClientSyncFileScannedEvent)event));
            }
        };

        final IClientEventListener indexingStartedListener = new AbstractClientEventListener() {

            @Override
            @SuppressWarnings("unchecked")
            public Class<? extends IDefaultClientEvent>[] getEventTypes() {
                return new Class[] { ClientSyncFileIndexingStartedEvent.class };
            }

            @Override
            public void onEventFired(final IDefaultClientEvent event) {
                SwingUtilities.invokeLater(() -> ShareSyncDialog.this.handleFileIndexingStartedEvent((ClientSyncFileIndexingStartedEvent)event));
            }
        };

        final IClientEventListener indexingFinishedListener = new AbstractClientEventListener() {

            @Override
            @SuppressWarnings("unchecked")
            public Class<? extends IDefaultClientEvent>[] getEventTypes() {
                return new Class[] { ClientSyncFileIndexingFinishedEvent.class };
            }

            @Override
            public void onEventFired(final IDefaultClientEvent event) {
                SwingUtilities.invokeLater(() -> ShareSyncDialog.this.handleFileIndexingFinishedEvent((ClientSyncFileIndexingFinishedEvent)event));
            }
        };

        final IClientEventListener fileSynchronizationStartedListener = new AbstractClientEventListener() {

            @Override
            @SuppressWarnings("unchecked")
            public Class<? extends IDefaultClientEvent>[] getEventTypes() {
                return new Class[] { ClientSyncFileSynchronizationStartedEvent.class };
            }

            @Override
            public void onEventFired(final IDefaultClientEvent event) {
                // The only listener that guards its handler: a NoSuchMethodError thrown inside it
                // is logged with the event and not rethrown, so the event thread goes on.
                SwingUtilities.invokeLater(() -> {
                    try {
                        ShareSyncDialog.this.handleFileSynchronizationStartedEvent((ClientSyncFileSynchronizationStartedEvent)event);
                    } catch (final NoSuchMethodError e) {
                        // only log issue, do not throw exception
                        log.error("Can not invoke event {}", event, e);
                    }
                });
            }
        };

        final IClientEventListener fileSynchronizationFinishedListener = new AbstractClientEventListener() {

            @Override
            @SuppressWarnings("unchecked")
            public Class<? extends IDefaultClientEvent>[] getEventTypes() {
                return new Class[] { ClientSyncFileSynchronizationFinishedEvent.class };
            }

            @Override
            public void onEventFired(final IDefaultClientEvent event) {
                SwingUtilities
                        .invokeLater(() -> ShareSyncDialog.this.handleFileSynchronizationFinishedEvent((ClientSyncFileSynchronizationFinishedEvent)event));
            }
        };

        final IClientEventListener fileSynchronizationSkippedListener = new AbstractClientEventListener() {

            @Override
            @SuppressWarnings("unchecked")
            public Class<? extends IDefaultClientEvent>[] getEventTypes() {
                return new Class[] { ClientSyncFileSynchronizationSkippedEvent.class };
            }

            @Override
            public void onEventFired(final IDefaultClientEvent event) {
                SwingUtilities
                        .invokeLater(() -> ShareSyncDialog.this.handleFileSynchronizationSkippedEvent((ClientSyncFileSynchronizationSkippedEvent)event));
            }
        };

        final IClientEventListener conflictResolutionStartedListener = new AbstractClientEventListener() {

            @Override
            @SuppressWarnings("unchecked")
            public Class<? extends IDefaultClientEvent>[] getEventTypes() {
                return new Class[] { ClientSyncConflictResolutionStartedEvent.class };
            }

            @Override
            public void onEventFired(final IDefaultClientEvent event) {
                SwingUtilities
                        .invokeLater(() -> ShareSyncDialog.this.handleConflictResolutionStartedEvent((ClientSyncConflictResolutionStartedEvent)event));
            }
        };

        final IClientEventListener conflictResolutionFinishedListener = new AbstractClientEventListener() {

            @Override
            @SuppressWarnings("unchecked")
            public Class<? extends IDefaultClientEvent>[] getEventTypes() {
                return new Class[] { ClientSyncConflictResolutionFinishedEvent.class };
            }

            @Override
            public void onEventFired(final IDefaultClientEvent event) {
                SwingUtilities
                        .invokeLater(() -> ShareSyncDialog.this.handleConflictResolutionFinishedEvent((ClientSyncConflictResolutionFinishedEvent)event));
            }
        };

        final IClientEventListener conflictResolutionCanceledListener = new AbstractClientEventListener() {

            @Override
            @SuppressWarnings("unchecked")
            public Class<? extends IDefaultClientEvent>[] getEventTypes() {
                return new Class[] { ClientSyncConflictResolutionCanceledEvent.class };
            }

            @Override
            public void onEventFired(final IDefaultClientEvent event) {
                SwingUtilities
                        .invokeLater(() -> ShareSyncDialog.this.handleConflictResolutionCanceledEvent((ClientSyncConflictResolutionCanceledEvent)event));
            }
        };

        final IClientEventListener synchronizationStartedListener = new AbstractClientEventListener() {

            @Override
            @SuppressWarnings("unchecked")
            public Class<? extends IDefaultClientEvent>[] getEventTypes() {
                return new Class[] { ClientSyncSynchronizationStartedEvent.class };
            }

            @Override
            public void onEventFired(final IDefaultClientEvent event) {
                SwingUtilities
                        .invokeLater(() -> ShareSyncDialog.this.handleSynchronizationStartedEvent((ClientSyncSynchronizationStartedEvent)event));
            }
        };

        final IClientEventListener synchronizationFinishedListener = new AbstractClientEventListener() {

            @Override
            @SuppressWarnings("unchecked")
            public Class<? extends IDefaultClientEvent>[] getEventTypes() {
                return new Class[] { ClientSyncSynchronizationFinishedEvent.class };
            }

            @Override
            public void onEventFired(final IDefaultClientEvent event) {
                SwingUtilities
                        .invokeLater(() -> ShareSyncDialog.this.handleSynchronizationFinishedEvent((ClientSyncSynchronizationFinishedEvent)event));
            }
        };

        final IClientEventListener shareUpToDateListener = new AbstractClientEventListener() {

            @Override
            @SuppressWarnings("unchecked")
            public Class<? extends IDefaultClientEvent>[] getEventTypes() {
                return new Class[] { ClientSyncShareUpToDateEvent.class };
            }

            @Override
            public void onEventFired(final IDefaultClientEvent event) {
                // An up-to-date share ends the run without a confirmation step and switches the
                // dialog to its success view.
                SwingUtilities.invokeLater(() -> ShareSyncDialog.this.handleShareUpToDateEvent((ClientSyncShareUpToDateEvent)event));
            }
        };

        final IClientEventListener syncTerminatedListener = new AbstractClientEventListener() {

            @Override
            @SuppressWarnings("unchecked")
            public Class<? extends IDefaultClientEvent>[] getEventTypes() {
                return new Class[] { ClientSyncTerminatedEvent.class };
            }

            @Override
            public void onEventFired(final IDefaultClientEvent event) {
                SwingUtilities.invokeLater(() -> ShareSyncDialog.this.handleSyncTerminatedEvent((ClientSyncTerminatedEvent)event));
            }
        };

        final IClientEventListener workspaceResolutionCanceledListener = new AbstractClientEventListener() {

            @Override
            @SuppressWarnings("unchecked")
            public Class<? extends IDefaultClientEvent>[] getEventTypes() {
                return new Class[] { ClientSyncWorkspaceResolutionCanceledEvent.class };
            }

            @Override
            public void onEventFired(final IDefaultClientEvent event) {
                // Both workspace resolution handlers ignore the event and only change the status
                // text and buttons.
                SwingUtilities.invokeLater(ShareSyncDialog.this::handleWorkspaceResolutionCanceledEvent);
            }
        };

        final IClientEventListener workspaceResolutionStartedListener = new AbstractClientEventListener() {

            @Override
            @SuppressWarnings("unchecked")
            public Class<? extends IDefaultClientEvent>[] getEventTypes() {
                return new Class[] { ClientSyncWorkspaceResolutionStartedEvent.class };
            }

            @Override
            public void onEventFired(final IDefaultClientEvent event) {
                SwingUtilities.invokeLater(ShareSyncDialog.this::handleWorkspaceResolutionStartedEvent);
            }
        };

        final IClientEventListener synchronizationFailedListener = new AbstractClientEventListener() {

            @Override
            @SuppressWarnings("unchecked")
            public Class<? extends IDefaultClientEvent>[] getEventTypes() {
                return new Class[] { ClientSyncSynchronizationFailedEvent.class };
            }

            @Override
            public void onEventFired(final IDefaultClientEvent event) {
                SwingUtilities
                        .invokeLater(() -> ShareSyncDialog.this.handleSynchronizationFailedEvent((ClientSyncSynchronizationFailedEvent)event));
            }
        };

        final IClientEventListener confirmationStartedListener = new AbstractClientEventListener() {

            @Override
            @SuppressWarnings("unchecked")
            public Class<? extends IDefaultClientEvent>[] getEventTypes() {
                return new Class[] { ClientSyncConfirmationStartedEvent.class };
            }

            @Override
            public void onEventFired(final IDefaultClientEvent event) {
                SwingUtilities
                        .invokeLater(() -> ShareSyncDialog.this.handleConfirmationStartedEvent((ClientSyncConfirmationStartedEvent)event));
            }
        };

        final IClientEventListener confirmationFinishedListener = new AbstractClientEventListener() {

            @Override
            @SuppressWarnings("unchecked")
            public Class<? extends IDefaultClientEvent>[] getEventTypes() {
                return new Class[] { ClientSyncConfirmationFinishedEvent.class };
            }

            @Override
            public void onEventFired(final IDefaultClientEvent event) {
                // Discards the event; its handler only clears the statistics text and disables
                // Sync after the user has confirmed.
                SwingUtilities.invokeLater(() -> ShareSyncDialog.this.handleConfirmationFinishedEvent());
            }
        };

        final IClientEventListener tableEntryAddedListener = new AbstractClientEventListener() {

            @Override
            @SuppressWarnings("unchecked")
            public Class<? extends IDefaultClientEvent>[] getEventTypes() {
                return new Class[] { ClientSyncDialogEntryAddedEvent.class };
            }

            @Override
            public void onEventFired(final IDefaultClientEvent event) {
                // Rows are announced by index only, so the table model must already hold the entry
                // at that index when this handler runs.
                SwingUtilities.invokeLater(() -> ShareSyncDialog.this.handleTableEntryAddedEvent((ClientSyncDialogEntryAddedEvent)event));
            }
        };

        final IClientEventListener tableEntryUpdatedListener = new AbstractClientEventListener() {

            @Override
            @SuppressWarnings("unchecked")
            public Class<? extends IDefaultClientEvent>[] getEventTypes() {
                return new Class[] { ClientSyncDialogEntryUpdatedEvent.class };
            }

            @Override
            public void onEventFired(final IDefaultClientEvent event) {
                SwingUtilities.invokeLater(() -> ShareSyncDialog.this.handleTableEntryUpdatedEvent((ClientSyncDialogEntryUpdatedEvent)event));
            }
        };

        final IClientEventListener canceledForbiddenFilenameListener = new AbstractClientEventListener() {

            @Override
            @SuppressWarnings("unchecked")
            public Class<? extends IDefaultClientEvent>[] getEventTypes() {
                return new Class[] { ClientSyncCanceledForbiddenFilenameEvent.class };
            }

            @Override
            public void onEventFired(final IDefaultClientEvent event) {
                SwingUtilities.invokeLater(
                        () -> ShareSyncDialog.this.handleSyncCanceledForbiddenFilenameEvent((ClientSyncCanceledForbiddenFilenameEvent)event));
            }
        };

        final IClientEventListener dataRoomLimitReachedListener = new AbstractClientEventListener() {

            @Override
            @SuppressWarnings("unchecked")
            public Class<? extends IDefaultClientEvent>[] getEventTypes() {
                return new Class[] { ClientSyncDataRoomLimitReachedEvent.class };
            }

            @Override
            public void onEventFired(final IDefaultClientEvent event) {
                SwingUtilities.invokeLater(() -> ShareSyncDialog.this.handleSyncDataRoomLimitReachedEvent((ClientSyncDataRoomLimitReachedEvent)event));
            }
        };

        // Each listener here appears once in registeredListeners, so closeWindow unregisters all
        // of them.
        registerListeners(restoreListener, minimizeListener, fileIndexedListener, fileScannedListener,
                indexingStartedListener, indexingFinishedListener, fileSynchronizationStartedListener,
                fileSynchronizationFinishedListener, fileSynchronizationSkippedListener,
                conflictResolutionStartedListener, conflictResolutionFinishedListener,
                conflictResolutionCanceledListener, synchronizationStartedListener, synchronizationFinishedListener,
                shareUpToDateListener, syncTerminatedListener, workspaceResolutionCanceledListener,
                workspaceResolutionStartedListener, synchronizationFailedListener, confirmationStartedListener,
                confirmationFinishedListener, tableEntryAddedListener, tableEntryUpdatedListener,
                canceledForbiddenFilenameListener, dataRoomLimitReachedListener);
    }

    /**
     * Appends the given listeners to registeredListeners and then registers every entry in that
     * list with the publisher, not only the new ones; createListeners is the only caller here, and
     * it calls once.
     */
    private void registerListeners(final IClientEventListener... listeners) {
        registeredListeners.addAll(Arrays.asList(listeners.clone()));
        registeredListeners.forEach(publisher::registerListener);
    }

    /**
     * Returns true when the window may close. With confirmClosing false, no callbacks, or every
     * callback already terminated, it returns true without asking. Otherwise it asks the user. A
     * yes terminates every callback, disables Sync and Cancel, shows the "trying to cancel" text
     * and returns true. A no returns false and changes nothing.
     */
    private boolean dialogCloseAllowed() {
        boolean allTerminated = true;
        for (final ISyncThreadCallback callback : callbacks) {
            // AND-ing over all callbacks: with two callbacks where only the first has terminated,
            // the result is true & false = false, so the user is asked.
            allTerminated &= callback.isTerminated();
        }
        if (confirmClosing && !callbacks.isEmpty() && !allTerminated) {
            // Set before the modal question and cleared after it, so getConfirmationDialogShown is
            // true only while that question is open.
            confirmationDialogShown = true;
            boolean cancelConfirmed = false;
            if (DialogFactory.confirmDecision(Messages.MSG_SYNC_CANCEL_SYNCHRONIZATION_TITLE,
                    Messages.MSG_SYNC_CANCEL_SYNCHRONIZATION_CONFIRMATION)) {
                cancelConfirmed = true;
                getControlButtonSync().setEnabled(false);
            }
            if (cancelConfirmed) {
                for (final ISyncThreadCallback callback : callbacks) {
                    callback.terminate();
                }
                // Cancel is disabled once the callbacks are told to terminate, so the button
                // cannot start a second cancel while the workers stop. The termination handler
                // enables it again.
                getControlButtonCancel().setEnabled(false);
                lblStatusDetails.setText(Messages.LBL_SYNC_STATUS_TRYING_TO_CANCEL_SYNC);
            }
            confirmationDialogShown = false;
            return cancelConfirmed;
        }
        return true;
    }

    /**
     * Turns a byte count into readable size text for the confirmation summary.
     */
    private String formatSize(final long bytes) {
        return FileUtil.bytesToString(bytes);
    }

    public Component getComponent() {
        return this;
    }

    @Override
    public boolean getConfirmationDialogShown() {
        return confirmationDialogShown;
    }

    public JButton getControlButtonCancel() {
        return btnCancel;
    }

    public JButton getControlButtonMinimize() {
        return btnMinimize;
    }

    public JButton getControlButtonSync() {
        return btnSync;
    }

    /**
     * Runs once the user has confirmed. It clears the summary back to one space and disables Sync
     * so the transfer cannot be confirmed twice.
     */
    private void handleConfirmationFinishedEvent() {
        lblStatusDetails.setText(" ");
        getControlButtonSync().setEnabled(false);
    }

    /**
     * Builds the confirmation summary from the tree statistics. Singular and plural messages are
     * chosen per category, and categories with a count of zero are left out. Folder creation
     * counts uploads and downloads together. It also resets the progress bar to its minimum and
     * enables Sync, which makes this the first point where the user can confirm.
     */
    private void handleConfirmationStartedEvent(final ClientSyncConfirmationStartedEvent event) {
        final TreeStatistics statistics = event.getStatistics();
        final List<String> parts = new ArrayList<>();
        // display human readable statistics
        if (statistics.getFilesToDownload() == 1) {
            parts.add(String.format(Messages.LBL_SYNC_STATUS_SYNCHRONIZATION_1_FILE_DOWNLOAD,
                    formatSize(statistics.getBytesToDownload())));
        }
        if (statistics.getFilesToDownload() > 1) {
            parts.add(String.format(Messages.LBL_SYNC_STATUS_SYNCHRONIZATION_FILES_DOWNLOAD,
                    statistics.getFilesToDownload(), formatSize(statistics.getBytesToDownload())));
        }
        if (statistics.getFilesToUpload() == 1) {
            parts.add(String.format(Messages.LBL_SYNC_STATUS_SYNCHRONIZATION_1_FILE_UPLOAD,
                    formatSize(statistics.getBytesToUpload())));
        }
        if (statistics.getFilesToUpload() > 1) {
            parts.add(String.format(Messages.LBL_SYNC_STATUS_SYNCHRONIZATION_FILES_UPLOAD,
                    statistics.getFilesToUpload(), formatSize(statistics.getBytesToUpload())));
        }
        // Folders are counted in both directions together, so one folder to upload and one to
        // download give 2 and pick the plural folder message.
        if (statistics.getFoldersToUpload() + statistics.getFoldersToDownload() == 1) {
            parts.add(String.format(Messages.LBL_SYNC_STATUS_SYNCHRONIZATION_1_FOLDER_CREATE,
                    statistics.getFoldersToUpload() + statistics.getFoldersToDownload()));
        }
        if (statistics.getFoldersToUpload() + statistics.getFoldersToDownload() > 1) {
            parts.add(String.format(Messages.LBL_SYNC_STATUS_SYNCHRONIZATION_FOLDERS_CREATE,
                    statistics.getFoldersToUpload() + statistics.getFoldersToDownload()));
        }
        if (statistics.getLocalFilesToRemove() == 1) {
            parts.add(String.format(Messages.LBL_SYNC_STATUS_SYNCHRONIZATION_1_ITEM_DELETE));
        }
        if (statistics.getLocalFilesToRemove() > 1) {
            parts.add(String.format(Messages.LBL_SYNC_STATUS_SYNCHRONIZATION_ITEMS_DELETE,
                    statistics.getLocalFilesToRemove()));
        }
        if (statistics.getFilesToSkip() == 1) {
            parts.add(String.format(Messages.LBL_SYNC_STATUS_SYNCHRONIZATION_1_ITEM_SKIP));
        }
        if (statistics.getFilesToSkip() > 1) {
            parts.add(
                    String.format(Messages.LBL_SYNC_STATUS_SYNCHRONIZATION_ITEMS_SKIP, statistics.getFilesToSkip()));
        }

        // For example, 3 downloads and 1 upload give two parts joined as "…, …". A period is then
        // added and the first letter upper-cased. With nothing to do, the list is empty and the
        // label is set to an empty string.
        String text = String.join(", ", parts.toArray(new String[0]));
        if (StringUtils.isNotEmpty(text)) {
            text += ".";
            // capitalize
            text = text.substring(0, 1).toUpperCase() + text.substring(1);

        }

        lblStatusDetails.setText(text);
        pbStatus.setIndeterminate(false);
        // Clears any indeterminate or earlier state, so the bar starts from its minimum once the
        // transfer begins.
        pbStatus.setValue(pbStatus.getMinimum());
        getControlButtonSync().setEnabled(true);
    }

    /**
     * Shows the canceled text in both the label and its tooltip, stops and resets the bar, and
     * turns Cancel into the close button.
     */
    private void handleConflictResolutionCanceledEvent(final ClientSyncConflictResolutionCanceledEvent event) {
        lblStatusDetails.setText(Messages.LBL_SYNC_STATUS_CANCELED);
        lblStatusDetails.setToolTipText(Messages.LBL_SYNC_STATUS_CANCELED);
        pbStatus.setIndeterminate(false);
        pbStatus.setValue(pbStatus.getMinimum());
        switchControlButtonToFinishedState();
    }

    private void handleConflictResolutionFinishedEvent(final ClientSyncConflictResolutionFinishedEvent event) {
        // Resolution may have changed any row, so the whole table is told to reload.
        confirmTableModel.fireTableDataChanged();
    }

    private void handleConflictResolutionStartedEvent(final ClientSyncConflictResolutionStartedEvent event) {
        // don't need to handle this event
        log.debug("Started event {}", ClassUtils.getSimpleName(event));
    }

    /**
     * Increments the indexed count and shows it beside the current scanned count. Scanning and
     * indexing use the same message, so either event refreshes both numbers.
     */
    private void handleFileIndexedEvent() {
        getSyncStatus().incFilesIndexed();
        lblStatusDetails.setText(String.format(Messages.LBL_SYNC_STATUS_SCANNING, getSyncStatus().getFilesScanned(),
                getSyncStatus().getFilesIndexed()));
    }

    /**
     * Indexing is done: the placeholder is swapped for the table, the completed count is shown,
     * and any tooltip left from a file path is cleared.
     */
    private void handleFileIndexingFinishedEvent(final ClientSyncFileIndexingFinishedEvent event) {
        updateUIAfterIndexing();
        lblStatusDetails.setText(
                String.format(Messages.LBL_SYNC_STATUS_INDEXING_COMPLETED, getSyncStatus().getFilesIndexed()));
        lblStatusDetails.setToolTipText("");
    }

    /**
     * The number of files is not known yet, so the bar runs indeterminate until confirmation or
     * synchronization sets a range.
     */
    private void handleFileIndexingStartedEvent(final ClientSyncFileIndexingStartedEvent event) {
        pbStatus.setIndeterminate(true);
        lblStatusDetails.setText(Messages.LBL_SYNC_STATUS_INDEXING);
    }

    private void handleFileScannedEvent(final ClientSyncFileScannedEvent event) {
        getSyncStatus().incFilesScanned();
        lblStatusDetails.setText(String.format(Messages.LBL_SYNC_STATUS_SCANNING, getSyncStatus().getFilesScanned(),
                getSyncStatus().getFilesIndexed()));
        lblStatusDetails.setToolTipText("");
    }

    private void handleFileSynchronizationFinishedEvent(final ClientSyncFileSynchronizationFinishedEvent event) {
        getSyncStatus().incFilesSynced();
        // The bar counts synced and skipped files together against the entry count from
        // handleSynchronizationStartedEvent; with 10 entries, 4 synced and 2 skipped it stands at
        // 6 of 10.
        pbStatus.setValue(getSyncStatus().getFilesSynced() + getSyncStatus().getFilesSkipped());
        // The text shows synced files against the indexed total, so skipped files move the bar but
        // not this first number.
        lblStatusDetails.setText(String.format(Messages.LBL_SYNC_STATUS_SYNCHRONIZED_FILES,
                getSyncStatus().getFilesSynced(), getSyncStatus().getFilesIndexed()));
        lblStatusDetails.setToolTipText("");
    }

    private void handleFileSynchronizationSkippedEvent(final ClientSyncFileSynchronizationSkippedEvent event) {
        getSyncStatus().incFilesSkipped();
        pbStatus.setValue(getSyncStatus().getFilesSynced() + getSyncStatus().getFilesSkipped());
        lblStatusDetails.setText(String.format(Messages.LBL_SYNC_STATUS_SYNCHRONIZED_FILES,
                getSyncStatus().getFilesSynced(), getSyncStatus().getFilesIndexed()));
        lblStatusDetails.setToolTipText("");
    }

    private void handleFileSynchronizationStartedEvent(final ClientSyncFileSynchronizationStartedEvent event) {
        // The number shown is the position of the file now starting: with 4 synced and 2 skipped
        // it reads 7. It is followed by the indexed total and the shortened path.
        lblStatusDetails.setText(String.format(Messages.LBL_SYNC_STATUS_SYNCHRONIZING_FILES,
                getSyncStatus().getFilesSynced() + getSyncStatus().getFilesSkipped() + 1,
                getSyncStatus().getFilesIndexed(),
                FileNameShortener.shortenPath(event.getEntry().getFile().getAbsolutePath(),
                        MAX_DISPLAY_FILENAME_LENGTH)));
        // The tooltip keeps the full absolute path, because the visible text may have been
        // shortened to MAX_DISPLAY_FILENAME_LENGTH characters.
        lblStatusDetails.setToolTipText(event.getEntry().getFile().getAbsolutePath());
    }

    /**
     * Nothing needs to be transferred. The run counts as a success, which can close the dialog
     * when closeOnSuccess is set, and otherwise the success view is shown.
     */
    private void handleShareUpToDateEvent(final ClientSyncShareUpToDateEvent event) {
        switchControlButtonToFinishedState();
        onSuccessfulSyncFinish();
        getDialogPanel().showSuccessView();
    }

    /**
     * The sync was stopped because of a forbidden file name. Sync is disabled, Cancel stays
     * usable, and closing stops asking for confirmation, while Cancel keeps its normal label.
     */
    private void handleSyncCanceledForbiddenFilenameEvent(final ClientSyncCanceledForbiddenFilenameEvent event) {
        lblStatusDetails.setText(" ");
        getControlButtonSync().setEnabled(false);
        getControlButtonCancel().setEnabled(true);
        setConfirmClosing(false);
    }

    private void handleSyncDataRoomLimitReachedEvent(final ClientSyncDataRoomLimitReachedEvent event) {
        // The message is filled with the size of the files to add, the data room limit and the
        // current size, in that order, as the event supplies them.
        final String message = String.format(Messages.MSG_UPLOAD_DENIED_LIMIT_WITH_FILE_REACHED,
                event.getFilesToAddSize(), event.getDataRoomLimit(), event.getCurSize());
        // An error dialog, created as modal, reports the limit. The same text then stays in the
        // status line, and the progress bar is hidden.
        DialogFactory.createModalMessageTypeDialog(Messages.LBL_UPLOAD_DENIED_LIMIT_REACHED, message,
                MessageDialogType.ERROR);
        lblStatusDetails.setText(message);
        pbStatus.setVisible(false);
        getControlButtonCancel().setEnabled(true);
        switchControlButtonToFinishedState();
    }

    /**
     * Arrives after the workers stop. Cancel was disabled by dialogCloseAllowed and is enabled
     * again here, now as the close button.
     */
    private void handleSyncTerminatedEvent(final ClientSyncTerminatedEvent event) {
        lblStatusDetails.setText(Messages.LBL_SYNC_STATUS_CANCELED);
        pbStatus.setIndeterminate(false);
        pbStatus.setValue(pbStatus.getMinimum());
        getControlButtonCancel().setEnabled(true);
        switchControlButtonToFinishedState();
    }

    private void handleSynchronizationFailedEvent(final ClientSyncSynchronizationFailedEvent event) {
        lblStatusDetails.setText(Messages.LBL_SYNC_STATUS_SYNCHRONIZATION_FAILED);
        pbStatus.setIndeterminate(false);
        pbStatus.setValue(pbStatus.getMinimum());
        switchControlButtonToFinishedState();
    }

    /**
     * Builds the final summary from the counters: each part is left empty when its count is 0 and
     * uses a singular or plural message otherwise. For example, 5 synced and 0 skipped give the
     * plural files text and an empty skipped text, both inserted into the completion message. The
     * run then counts as a success.
     */
    private void handleSynchronizationFinishedEvent(final ClientSyncSynchronizationFinishedEvent event) {
        String filesText = "";
        String skippedText = "";
        if (getSyncStatus().getFilesSynced() == 1) {
            filesText = Messages.LBL_SYNC_STATUS_COMPLETED_FILE_SYNCHRONIZED;
        } else if (getSyncStatus().getFilesSynced() > 1) {
            filesText = String.format(Messages.LBL_SYNC_STATUS_COMPLETED_FILES_SYNCHRONIZED,
                    getSyncStatus().getFilesSynced());
        }
        if (getSyncStatus().getFilesSkipped() == 1) {
            skippedText = Messages.LBL_SYNC_STATUS_COMPLETED_ITEM_SKIPPED;
        } else if (getSyncStatus().getFilesSkipped() > 1) {
            skippedText = String.format(Messages.LBL_SYNC_STATUS_COMPLETED_ITEMS_SKIPPED,
                    getSyncStatus().getFilesSkipped());
        }
        final String statusText = String.format(Messages.LBL_SYNC_STATUS_COMPLETED, filesText, skippedText);
        lblStatusDetails.setText(statusText);
        lblStatusDetails.setToolTipText("");
        switchControlButtonToFinishedState();
        onSuccessfulSyncFinish();
    }

    /**
     * Sets the bar's range to 0..entriesCount and resets it, so the synced-plus-skipped values
     * from the file handlers fill it proportionally.
     */
    private void handleSynchronizationStartedEvent(final ClientSyncSynchronizationStartedEvent event) {
        pbStatus.setIndeterminate(false);
        pbStatus.setMinimum(0);
        pbStatus.setMaximum(event.getEntriesCount());
        pbStatus.setValue(pbStatus.getMinimum());
        lblStatusDetails.setText(Messages.LBL_SYNC_STATUS_SYNCHRONIZING);
    }

    private void handleTableEntryAddedEvent(final ClientSyncDialogEntryAddedEvent event) {
        confirmTableModel.fireTableRowsInserted(event.getEntryIndex(), event.getEntryIndex());
    }

    private void handleTableEntryUpdatedEvent(final ClientSyncDialogEntryUpdatedEvent event) {
        confirmTableModel.fireTableRowsUpdated(event.getEntryIndex(), event.getEntryIndex());
    }

    /**
     * Handled like a canceled conflict resolution except that no tooltip is set; the dialog is
     * left in its finished state.
     */
    private void handleWorkspaceResolutionCanceledEvent() {
        lblStatusDetails.setText(Messages.LBL_SYNC_STATUS_CANCELED);
        pbStatus.setIndeterminate(false);
        pbStatus.setValue(pbStatus.getMinimum());
        switchControlButtonToFinishedState();
    }

    private void handleWorkspaceResolutionStartedEvent() {
        lblStatusDetails.setText(Messages.LBL_SYNC_STATUS_WORKSPACE_LOCATION_RESOLUTION_STARTED);

    }

    private void hideWindow() {
        setVisible(false);
    }

    private void initDialog() {
        // The counters must exist before the listeners are registered, because the file event
        // handlers read and increment them.
        syncStatus = new SyncProgress();
        createListeners();
    }

    private void initWindowListener() {
        this.addWindowListener(new WindowAdapter() {

            @Override
            public void windowClosing(final WindowEvent e) {
                // Runs when the user uses the window's own close control. The window closes only
                // if dialogCloseAllowed allows it; otherwise it stays open and the sync continues.
                if (ShareSyncDialog.this.dialogCloseAllowed()) {
                    ShareSyncDialog.this.closeWindow();
                }
            }
        });
    }

    /**
     * True only after a finish that reached onSuccessfulSyncFinish, which happens on the
     * up-to-date and synchronization-finished events.
     */
    public boolean isFinishedSuccessfully() {
        return finishedSuccessfully;
    }

    public void notifyUI() {
        setVisible(true);
    }

    /**
     * Used by the Cancel button and by Escape. While workers are running it asks first; in a
     * finished state it closes at once.
     */
    private void onBtnCancelClicked() {
        if (dialogCloseAllowed()) {
            closeWindow();
        }
    }

    /**
     * The dialog hides itself through its own minimize listener when this event is published, not
     * directly here.
     */
    private void onBtnMinimizeClicked() {
        publisher.publish(new ClientWindowMinimizeEvent());
    }

    /**
     * Shows the progress bar and lets every worker callback go ahead. The bar's range is set later
     * by the synchronization-started event.
     */
    private void onBtnSyncClicked() {
        pbStatus.setVisible(true);
        callbacks.forEach(ISyncThreadCallback::confirmSynchronization);
    }

    /**
     * Records success before any closing, so isFinishedSuccessfully is already true when the
     * window is disposed because closeOnSuccess is set.
     */
    private void onSuccessfulSyncFinish() {
        finishedSuccessfully = true;
        log.info("Sync successfully finished");
        if (closeOnSuccess) {
            log.debug("Closing window after successful sync");
            // Closes without dialogCloseAllowed, so no question is asked even if callbacks are
            // still registered.
            closeWindow();
        }
    }

    private void restoreWindow() {
        setVisible(true);
    }

    @Override
    public void setCloseOnSuccess(final boolean closeOnSuccess) {
        this.closeOnSuccess = closeOnSuccess;
    }

    /**
     * Set to false by the finished-state switch and the forbidden-filename handler, so closing no
     * longer asks.
     */
    public void setConfirmClosing(final boolean confirmClosing) {
        this.confirmClosing = confirmClosing;
    }

    /**
     * Only stores the queue. The table model receives it in createDialogBody, so it must be set
     * before that method runs to reach the model.
     */
    public void setResolutionQueue(final ISyncResolutionQueue resolutionQueue) {
        this.resolutionQueue = resolutionQueue;
    }

    @Override
    protected void successCloseButtonCallback() {
        setVisible(false);
        closeWindow();

    }

    /**
     * Puts the dialog into its end state: Cancel becomes the close button without a tooltip, and
     * confirmClosing is turned off so a later click closes at once.
     */
    private void switchControlButtonToFinishedState() {
        getControlButtonCancel().setText(Messages.BTN_SYNC_FINISHED_CLOSE_WINDOW);
        getControlButtonCancel().setToolTipText(null);
        setConfirmClosing(false);
    }

    /**
     * Swaps the waiting placeholder for the table inside a scroll pane, using the same constraint
     * arguments so the table takes the placeholder's slot, and enables Minimize when that button
     * exists.
     */
    private void updateUIAfterIndexing() {
        final JScrollPane scrollpane = new JScrollPane(confirmTable);
        bodyPanel.remove(waitForIndexingPane);
        final GridBagConstraints grid = ShareHelper.createGridBagConstraints(1, 0, 1, 1.0, 1.0,
                GridBagConstraints.CENTER, new Insets(BODY_TOP_MARGIN, 0, LABEL_VPADDING, 0));
        bodyPanel.add(scrollpane, grid);
        confirmTable.setVisible(true);
        // btnMinimize is only created on Windows, so it is null on other platforms and is skipped
        // there.
        if (btnMinimize != null) {
            btnMinimize.setEnabled(true);
        }
    }
}
