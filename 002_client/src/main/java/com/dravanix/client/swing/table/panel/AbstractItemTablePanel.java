/*
 * A reusable Swing panel that lists items of type T in a table, lets the user add and remove them,
 * and keeps listeners informed of changes. Subclasses supply the item chooser, the bulk-add logic,
 * the item array and the info label text, while this class builds the widgets and handles
 * selection, removal and switching between views. The top area is a card stack that shows a
 * clickable "drop here" hint while the model is empty and the table once it has rows. Every add
 * and remove path ends by refreshing the info label and re-checking the card, so listeners get
 * empty/filled notifications only on real transitions. createContent must run before setEnabled or
 * updateButtons, because those use the components it creates without null checks.
 */
package com.dravanix.client.swing.table.panel;

import com.dravanix.client.ClientContextImpl;
import com.dravanix.client.Messages;
import com.dravanix.client.swing.crossplatform.CrossplatformUtil;
import com.dravanix.client.swing.crossplatform.CurrentPlatform;
import com.dravanix.client.swing.dialog.UploadSettingsDialog;
import com.dravanix.client.swing.icon.FontAwesomeUtil;
import com.dravanix.client.swing.panel.AbstractPanel;
import com.dravanix.client.swing.table.model.AbstractItemTableModel;
import com.dravanix.client.swing.util.LookAndFeelUtil;
import com.dravanix.client.swing.util.SwingResourceManager;
import com.dravanix.util.Assert;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.border.Border;

import jiconfont.icons.font_awesome.FontAwesome;
import jiconfont.swing.IconFontSwing;

import lombok.extern.log4j.Log4j2;

/**
 * Base panel for an item table; it is also the DropTargetListener for both the hint card and the
 * table, though its own drop callbacks do nothing.
 */
@Log4j2
public abstract class AbstractItemTablePanel<T>
                                             extends AbstractPanel
                                             implements DropTargetListener {

    private static final long   serialVersionUID = -7110129901227826896L;

    /**
     * Card names used both to register the two views in topPanel's CardLayout and to track which
     * one is showing in currentCard.
     */
    private static final String STACK_ID_LABEL   = "addLabel";
    private static final String STACK_ID_TABLE   = "itemsTable";

    private JPanel                   topPanel;
    private JTable                   fileTable;
    private JProgressBar             progressBar;
    private JLabel                   lblInfo;
    private JMenuItem                menuItemAddItem;
    private JMenuItem                menuItemRemoveItem;
    private CardLayout               cardLayout;
    private JButton                  buttonAddItem;
    private JButton                  buttonRemoveItem;
    private JButton                  buttonUserConnectionSettings;
    private AbstractItemTableModel<T>        tableModel;
    /**
     * Listeners notified of item and empty/filled events; each fire method iterates this list
     * while holding its monitor.
     */
    private List<IItemTablePanelListener<T>> listeners          = new ArrayList<>();
    /**
     * Starts on the hint card, matching the card shown during construction, so the first non-empty
     * update counts as a transition and fires onFilledTable.
     */
    private String                   currentCard        = STACK_ID_LABEL;
    /**
     * Mirrors the last setEnabled value; the mouse handlers check it so clicks do not open the
     * chooser while the panel is disabled.
     */
    private boolean                  fileTableEnabled   = true;
    /**
     * Expiration settings handed to the settings dialog; both bounds start at -1, which
     * setMaxExpirationPeriodDays treats as "maximum not yet set".
     */
    private boolean                  isAllowCustomExpirationPeriod;
    private int                      expirationPeriodDays;
    private int                      maxExpirationPeriodDays = -1;
    private int                      minExpirationPeriodDays = -1;
    private ClientContextImpl clientContext;
    private Component                caller;

    /**
     * Create the panel.
     */
    public AbstractItemTablePanel( final ClientContextImpl clientContext,
            final Component caller,
            final AbstractItemTableModel<T> tableModel ) {
        // The constructor only stores its arguments; the widgets are built later in createContent,
        // so they stay null until then.
        super();

        this.clientContext = clientContext;
        this.caller = caller;
        this.tableModel = tableModel;
    }

    /**
     * Shows the popup from both press and release, because which of the two counts as the popup
     * trigger depends on the platform.
     */
    private static void addPopup( final Component component, final JPopupMenu popup ) {
        component.addMouseListener( new MouseAdapter() {
            @Override
            public void mousePressed( final MouseEvent e ) {
                if ( e.isPopupTrigger() ) {
                    showMenu( e );
                }
            }

            @Override
            public void mouseReleased( final MouseEvent e ) {
                if ( e.isPopupTrigger() ) {
                    showMenu( e );
                }
            }

            private void showMenu( final MouseEvent e ) {
                popup.show( e.getComponent(), e.getX(), e.getY() );
            }
        } );
    }

    /**
     * Fires onItemAdded only when the model reports that it accepted the item, so a rejected item
     * produces no event.
     */
    protected void addItemAndFireEvent( final T t ) {
        if ( tableModel.addItem( t ) ) {
            fireOnItemAdded( t );
        }
    }

    /**
     * Null listeners are rejected up front, so the fire loops never have to check for null.
     */
    public void addItemTablePanelListener( final IItemTablePanelListener<T> listener ) {
        Assert.notNull( listener, "Listener may not be null!" );

        listeners.add( listener );
    }

    /**
     * After the subclass adds the items, clearing the selection also runs the selection listener,
     * which disables the remove controls; the card check then switches to the table if rows now
     * exist.
     */
    public void addItems( final T[] ts ) {
        doAddItems( ts );

        fileTable.clearSelection();
        fileTable.updateUI();

        updateInfoLabel();
        updateCardLayout();
    }

    @Override
    protected void createContent() {
        // The table section has to be built first, because createSectionBottom ends with
        // updateButtons, which reads fileTable's selection.
        setLayout( new GridBagLayout() );

        createSectionFilesTable();
        createSectionBottom( caller );
    }

    /**
     * Create the panel to add or remove files and to show information about the upload.
     */
    private void createSectionBottom( final Component component ) {
        // Margin shared by the three buttons; each button's grid constraints use their own zero
        // insets.
        Insets insets = new Insets( 2, 5, 0, 5 );

        // ---------------------------------------------------------------
        // add button
        //
        buttonAddItem = new JButton( "" );
        // The three 40x40 buttons sit in columns 0 to 2 and span grid rows 1 and 2, so they stay
        // beside both the info label and the progress bar in column 3.
        buttonAddItem.setPreferredSize( new Dimension( 40, 40 ) );

        GridBagConstraints gbc_buttonAddItem = new GridBagConstraints();
        gbc_buttonAddItem.gridx = 0;
        gbc_buttonAddItem.gridy = 1;
        gbc_buttonAddItem.gridwidth = 1;
        gbc_buttonAddItem.gridheight = 2;
        gbc_buttonAddItem.fill = GridBagConstraints.VERTICAL;
        gbc_buttonAddItem.weightx = 0;
        gbc_buttonAddItem.weighty = 0;
        gbc_buttonAddItem.insets = new Insets( 0, 0, 0, 0 );
        add( buttonAddItem, gbc_buttonAddItem );

        buttonAddItem.setToolTipText( Messages.LBL_ADD_FILE );
        // Adding always goes through the subclass chooser; the items it picks are expected to
        // arrive via addItems or addItemAndFireEvent.
        buttonAddItem.addActionListener( e -> openItemChooser() );

        buttonAddItem.setMargin( insets );
        FontAwesomeUtil.setIcon( buttonAddItem, FontAwesome.PLUS, FontAwesomeUtil.FONT_SIZE_MEDIUM );

        // ---------------------------------------------------------------
        // remove button
        //
        buttonRemoveItem = new JButton( "" );
        buttonRemoveItem.setPreferredSize( new Dimension( 40, 40 ) );

        GridBagConstraints gbc_buttonRemoveItem = new GridBagConstraints();
        gbc_buttonRemoveItem.gridx = 1;
        gbc_buttonRemoveItem.gridy = 1;
        gbc_buttonRemoveItem.gridwidth = 1;
        gbc_buttonRemoveItem.gridheight = 2;
        gbc_buttonRemoveItem.fill = GridBagConstraints.VERTICAL;
        gbc_buttonRemoveItem.weightx = 0;
        gbc_buttonRemoveItem.weighty = 0;
        gbc_buttonRemoveItem.insets = new Insets( 0, 0, 0, 0 );
        add( buttonRemoveItem, gbc_buttonRemoveItem );

        buttonRemoveItem.setToolTipText( Messages.LBL_REMOVE_FILES );
        buttonRemoveItem.addActionListener( e -> removeItems() );

        buttonRemoveItem.setMargin( insets );
        FontAwesomeUtil.setIcon( buttonRemoveItem, FontAwesome.MINUS, FontAwesomeUtil.FONT_SIZE_MEDIUM );

        // ---------------------------------------------------------------
        // settings button
        //
        buttonUserConnectionSettings = new JButton( "" );
        buttonUserConnectionSettings.setPreferredSize( new Dimension( 40, 40 ) );

        GridBagConstraints gbc_buttonSettings = new GridBagConstraints();
        gbc_buttonSettings.gridx = 2;
        gbc_buttonSettings.gridy = 1;
        gbc_buttonSettings.gridwidth = 1;
        gbc_buttonSettings.gridheight = 2;
        gbc_buttonSettings.fill = GridBagConstraints.VERTICAL;
        gbc_buttonSettings.weightx = 0;
        gbc_buttonSettings.weighty = 0;
        gbc_buttonSettings.insets = new Insets( 0, 0, 0, 0 );
        add( buttonUserConnectionSettings, gbc_buttonSettings );

        buttonUserConnectionSettings.setToolTipText( Messages.TOOLTIP_SETTINGS );
        // The value returned by the dialog goes to setMaxExpirationPeriodDays, which always stores
        // it as expirationPeriodDays but only stores it as the maximum while no maximum is set
        // yet.
        buttonUserConnectionSettings.addActionListener( e -> setMaxExpirationPeriodDays(
                UploadSettingsDialog.showSettingsDialog( component, minExpirationPeriodDays,
                        maxExpirationPeriodDays, expirationPeriodDays,
                        isAllowCustomExpirationPeriod ) ) );

        buttonUserConnectionSettings.setMargin( insets );
        FontAwesomeUtil.setIcon( buttonUserConnectionSettings, FontAwesome.COG, FontAwesomeUtil.FONT_SIZE_MEDIUM );

        // ---------------------------------------------------------------
        // info label
        //
        lblInfo = new JLabel( "" );

        // The info label sits in column 3, row 1, and is anchored to the top right above the
        // progress bar.
        GridBagConstraints gbc_lblInfo = new GridBagConstraints();
        gbc_lblInfo.gridx = 3;
        gbc_lblInfo.gridy = 1;
        gbc_lblInfo.gridwidth = 1;
        gbc_lblInfo.gridheight = 1;
        gbc_lblInfo.fill = GridBagConstraints.VERTICAL;
        gbc_lblInfo.weightx = 0;
        gbc_lblInfo.weighty = 0;
        gbc_lblInfo.insets = new Insets( 0, 0, 0, 0 );
        gbc_lblInfo.anchor = GridBagConstraints.NORTHEAST;
        add( lblInfo, gbc_lblInfo );

        // ---------------------------------------------------------------
        // progress bar
        //
        progressBar = new JProgressBar();
        progressBar.setStringPainted( true );
        // The bar starts hidden and is only shown by code outside this class, for example through
        // getInternalProgressBar.
        progressBar.setVisible( false );

        GridBagConstraints gbc_progressBar = new GridBagConstraints();
        gbc_progressBar.gridx = 3;
        gbc_progressBar.gridy = 2;
        gbc_progressBar.gridwidth = 1;
        gbc_progressBar.gridheight = 1;
        gbc_progressBar.fill = GridBagConstraints.HORIZONTAL;
        // Column 3 is the only column in this row with horizontal weight, so the progress bar
        // takes all the extra width and the buttons keep their preferred size.
        gbc_progressBar.weightx = 1;
        gbc_progressBar.weighty = 0;
        gbc_progressBar.insets = new Insets( 0, 10, 0, 0 );
        gbc_progressBar.anchor = GridBagConstraints.SOUTHEAST;
        add( progressBar, gbc_progressBar );

        // ---------------------------------------------------------------
        // button state
        //
        updateButtons();
    }

    /**
     * Create the section where a list of the files to upload is added to or a label if the list is empty.
     */
    private void createSectionFilesTable() {
        // ---------------------------------------------------------------
        // top panel and component constraints
        //
        topPanel = new JPanel();
        topPanel.setBackground( Color.WHITE );
        topPanel.setBorder( BorderFactory.createLineBorder( new Color( 221, 221, 221 ), 2 ) );

        // Row 0 spans all four bottom columns and has both weights set, so the card area absorbs
        // all extra space as the panel is resized.
        GridBagConstraints gbc_topPanel = new GridBagConstraints();
        gbc_topPanel.gridx = 0;
        gbc_topPanel.gridy = 0;
        gbc_topPanel.gridwidth = 4;
        gbc_topPanel.gridheight = 1;
        gbc_topPanel.fill = GridBagConstraints.BOTH;
        gbc_topPanel.weightx = 1;
        gbc_topPanel.weighty = 1;
        gbc_topPanel.insets = new Insets( 0, 0, 5, 0 );
        add( topPanel, gbc_topPanel );

        // The card stack holds the hint panel and the table's scroll pane, and updateCardLayout
        // switches between them.
        cardLayout = new CardLayout( 0, 0 );
        topPanel.setLayout( cardLayout );

        // ---------------------------------------------------------------
        // label for how to add files
        //
        JPanel cardAddPanel = new JPanel( new GridBagLayout() );
        JPanel emptyPanel1 = new JPanel();
        emptyPanel1.setBackground( Color.WHITE );
        JPanel emptyPanel2 = new JPanel();
        emptyPanel2.setBackground( Color.WHITE );

        // The white filler panels on either side of the icon and text (text at column 2, filler at
        // column 3) keep the hint cluster centred, because no cell in this grid has any weight.
        GridBagConstraints gbc_cardAddPanel = new GridBagConstraints();
        gbc_cardAddPanel.fill = GridBagConstraints.BOTH;
        cardAddPanel.add( emptyPanel1, gbc_cardAddPanel );
        gbc_cardAddPanel.gridx = 3;
        cardAddPanel.add( emptyPanel2, gbc_cardAddPanel );

        JLabel lblAddHere = new JLabel();
        lblAddHere.setFont( LookAndFeelUtil.getTextFieldFont().deriveFont( Font.PLAIN, 23f ) );
        lblAddHere.setForeground( Color.GRAY );
        lblAddHere.setName( "#ignore" );
        gbc_cardAddPanel.fill = GridBagConstraints.NONE;
        gbc_cardAddPanel.gridx = 2;
        cardAddPanel.add( lblAddHere, gbc_cardAddPanel );
        lblAddHere.setHorizontalTextPosition( SwingConstants.CENTER );
        lblAddHere.setVerticalTextPosition( SwingConstants.BOTTOM );
        lblAddHere.setHorizontalAlignment( SwingConstants.LEFT );

        JLabel lblIcon = new JLabel( "" );
        gbc_cardAddPanel.gridx = 1;
        cardAddPanel.add( lblIcon, gbc_cardAddPanel );
        lblIcon.setForeground( Color.GRAY );
        lblIcon.setFont( LookAndFeelUtil.getTextFieldFont().deriveFont( Font.BOLD, 11f ) );
        lblIcon.setHorizontalTextPosition( SwingConstants.CENTER );
        lblIcon.setVerticalTextPosition( SwingConstants.BOTTOM );
        lblIcon.setHorizontalAlignment( SwingConstants.CENTER );
        lblIcon.setIcon( SwingResourceManager.getIcon( Messages.IMG_DROP_HERE ) );

        // The drag-and-drop hint text is used on every platform except MAC and OTHER, which get
        // the no-drag-and-drop text instead; the icon is the same in both cases.
        if ( !CrossplatformUtil.getPlatform().equals( CurrentPlatform.MAC ) &&
                !CrossplatformUtil.getPlatform().equals( CurrentPlatform.OTHER ) ) {
            lblAddHere.setText( Messages.LBL_IMG_DROP_HERE );
        } else {
            lblAddHere.setText( Messages.LBL_IMB_NO_DRAG_N_DROP );
        }

        cardAddPanel.setBackground( Color.WHITE );
        cardAddPanel.setCursor( Cursor.getPredefinedCursor( Cursor.HAND_CURSOR ) );
        topPanel.add( cardAddPanel, STACK_ID_LABEL );

        cardAddPanel.addMouseListener( new MouseAdapter() {
            @Override
            public void mouseClicked( final MouseEvent event ) {
                // Clicking anywhere on the hint card opens the chooser, unless setEnabled(false)
                // has disabled the panel.
                if ( !fileTableEnabled ) {
                    return;
                }

                openItemChooser();
            }
        } );

        // The hint card is shown first, which matches the initial value of currentCard.
        cardLayout.show( topPanel, STACK_ID_LABEL );

        // Both the hint card and the table register this panel as the drop listener, so a subclass
        // that overrides drop handles drops on either view.
        final DropTarget dt = new DropTarget( cardAddPanel, this );
        dt.setActive( true );

        // ---------------------------------------------------------------
        // table for files
        //
        fileTable = new JTable( tableModel );
        // Stretching the table to fill the viewport makes clicks below the last row land on the
        // table, so the click handler below also sees them.
        fileTable.setFillsViewportHeight( true );

        Border emptyBorder = BorderFactory.createEmptyBorder();
        fileTable.setBorder( emptyBorder );
        fileTable.setVisible( true );
        fileTable.setShowGrid( false );
        fileTable.setShowHorizontalLines( false );
        fileTable.setShowVerticalLines( false );
        fileTable.setRowHeight( 25 );
        fileTable.setBackground( Color.WHITE );
        fileTable.getTableHeader().setReorderingAllowed( true );
        fileTable.getTableHeader().setResizingAllowed( true );

        JScrollPane scrollPane = new JScrollPane( fileTable );
        scrollPane.setBorder( emptyBorder );
        topPanel.add( scrollPane, STACK_ID_TABLE );

        // Subclasses can turn off the Delete-key shortcut; when it is on, Delete removes the
        // selected rows just as the remove button does.
        if ( isKeyListenerInFileTableNecessary() ) {
            fileTable.addKeyListener( new KeyAdapter() {
                @Override
                public void keyPressed( final KeyEvent event ) {
                    int key = event.getKeyCode();

                    if ( key == KeyEvent.VK_DELETE ) {
                        removeItems();
                    }
                }
            } );
        }

        // The model needs at least three columns: column 0 is a fixed 30 px icon column, column 1
        // is the wide name column, and column 2 uses the size renderer.
        fileTable.getColumnModel().getColumn( 0 ).setMinWidth( 30 );
        fileTable.getColumnModel().getColumn( 0 ).setMaxWidth( 30 );
        fileTable.getColumnModel().getColumn( 0 ).setPreferredWidth( 30 );
        fileTable.getColumnModel().getColumn( 0 ).setCellRenderer( new IconColumnRenderer() );

        fileTable.getColumnModel().getColumn( 1 ).setPreferredWidth( 400 );

        fileTable.getColumnModel().getColumn( 2 ).setCellRenderer( new SizeColumnRenderer() );
        fileTable.getColumnModel().getColumn( 2 ).setPreferredWidth( 60 );

        // Every selection change re-evaluates the remove button and menu item, including the
        // clearSelection calls made after adding and removing.
        fileTable.getSelectionModel().addListSelectionListener( e -> updateButtons() );

        fileTable.addMouseListener( new MouseAdapter() {
            @Override
            public void mouseClicked( final MouseEvent e ) {
                if ( !fileTableEnabled ) {
                    return;
                }

                // A double click always opens the chooser; a single click opens it only while the
                // model has no rows.
                if ( e.getClickCount() == 2 ) {
                    log.debug( "Double click detected." );

                    openItemChooser();
                } else if ( tableModel.getRowCount() == 0 ) {
                    openItemChooser();
                }
            }
        } );

        DropTarget dtTable = new DropTarget( fileTable, this );
        dtTable.setActive( true );

        // ---------------------------------------------------------------
        // popup menu
        //
        menuItemAddItem = new JMenuItem();
        menuItemAddItem.setToolTipText( Messages.LBL_ADD_FILE );
        menuItemAddItem.addActionListener( e -> openItemChooser() );
        menuItemAddItem.setIcon( IconFontSwing.buildIcon( FontAwesome.PLUS, FontAwesomeUtil.FONT_SIZE_SMALL ) );
        menuItemAddItem.setText( Messages.LBL_ADD_FILE );

        menuItemRemoveItem = new JMenuItem();
        menuItemRemoveItem.setToolTipText( Messages.LBL_REMOVE_FILE );
        menuItemRemoveItem.addActionListener( e -> removeItems() );
        menuItemRemoveItem.setIcon( IconFontSwing.buildIcon( FontAwesome.MINUS, FontAwesomeUtil.FONT_SIZE_SMALL ) );
        menuItemRemoveItem.setText( Messages.LBL_REMOVE_FILES );

        // The popup menu is attached only when the subclass allows it, but both menu items are
        // always created because setEnabled and updateButtons use them either way.
        if ( isContextPopupMenuNecessary() ) {
            JPopupMenu popupFileTable = new JPopupMenu();
            addPopup( fileTable, popupFileTable );
            popupFileTable.add( menuItemAddItem );
            popupFileTable.add( menuItemRemoveItem );
        }
    }

    /**
     * This class holds no resources of its own to release.
     */
    @Override
    public void destroy() {}

    /**
     * Called by addItems before the selection, label and card are refreshed; the implementation
     * decides how items reach the model and whether events fire, for example through
     * addItemAndFireEvent.
     */
    protected abstract void doAddItems( T[] items );

    /**
     * All five drag-and-drop callbacks are empty here, so a drop does nothing unless a subclass
     * overrides them.
     */
    @Override
    public void dragEnter( final DropTargetDragEvent event ) {}

    @Override
    public void dragExit( final DropTargetEvent event ) {}

    @Override
    public void dragOver( final DropTargetDragEvent event ) {}

    @Override
    public void drop( final DropTargetDropEvent event ) {}

    @Override
    public void dropActionChanged( final DropTargetDragEvent event ) {}

    /**
     * Called only from updateCardLayout, when the last row disappears while the table card is
     * showing.
     */
    protected void fireOnEmptyTable() {
        synchronized ( listeners ) {
            for ( IItemTablePanelListener<T> l : listeners ) {
                l.onEmptyTable();
            }
        }
    }

    /**
     * Called only from updateCardLayout, when the first rows appear while the hint card is
     * showing.
     */
    protected void fireOnFilledTable() {
        synchronized ( listeners ) {
            for ( IItemTablePanelListener<T> l : listeners ) {
                l.onFilledTable();
            }
        }
    }

    /**
     * Listeners run in the order they were registered, on the calling thread, while the list's
     * monitor is held.
     */
    protected void fireOnItemAdded( final T t ) {
        synchronized ( listeners ) {
            for ( IItemTablePanelListener<T> l : listeners ) {
                l.onItemAdded( t );
            }
        }
    }

    /**
     * Fired once for each item the model actually removed, after removal and before the label and
     * card are refreshed.
     */
    protected void fireOnItemRemoved( final T t ) {
        synchronized ( listeners ) {
            for ( IItemTablePanelListener<T> l : listeners ) {
                l.onItemRemoved( t );
            }
        }
    }

    public ClientContextImpl getClientContext() {
        return clientContext;
    }

    public int getExpirationPeriodDays() {
        return expirationPeriodDays;
    }

    /**
     * These getters expose the live components, so callers can change them directly without going
     * through this class's own state updates.
     */
    public JButton getInternalButtonAddItem() {
        return buttonAddItem;
    }

    public JButton getInternalButtonUserConnectionSettings() {
        return buttonUserConnectionSettings;
    }

    public JButton getInternalButtonRemoveItem() {
        return buttonRemoveItem;
    }

    public JTable getInternalFileTable() {
        return fileTable;
    }

    public JLabel getInternalInfoLabel() {
        return lblInfo;
    }

    public JProgressBar getInternalProgressBar() {
        return progressBar;
    }

    public JPanel getInternalTopPanel() {
        return topPanel;
    }

    /**
     * Subclasses return the current items as an array of T.
     */
    public abstract T[] getItems();

    public AbstractItemTableModel<T> getTableModel() {
        return tableModel;
    }

    /**
     * Hook read once in createSectionFilesTable; changing its result later has no effect on an
     * already-built panel.
     */
    protected boolean isContextPopupMenuNecessary() {
        return true;
    }

    public boolean isFileTableEnabled() {
        return fileTableEnabled;
    }

    /**
     * Hook read once, like isContextPopupMenuNecessary, and decides whether Delete removes the
     * selected rows.
     */
    protected boolean isKeyListenerInFileTableNecessary() {
        return true;
    }

    /**
     * Open a chooser to add items to the table.
     */
    protected abstract void openItemChooser();

    /**
     * Remove the items selected in the table from the collection.
     */
    private void removeItems() {
        // The selected indices come from the view and go to the model unchanged, which assumes the
        // table is neither sorted nor filtered; the model decides which items actually go and
        // returns them.
        int[] selectedRows = fileTable.getSelectedRows();
        List<T> removedItems = tableModel.removeItems( selectedRows );

        // Listeners are told about each removed item before the label and card are refreshed, so a
        // listener sees the new contents but the old card.
        for ( T t : removedItems ) {
            fireOnItemRemoved( t );
        }

        updateInfoLabel();
        fileTable.updateUI();
        // Clearing the selection after removal fires the selection listener, which disables the
        // remove controls until a new row is picked.
        fileTable.clearSelection();

        updateCardLayout();
    }

    /**
     * Only stored here and passed to the settings dialog when the settings button is pressed.
     */
    public void setAllowCustomExpirationPeriod( final boolean isAllowCustomExpirationPeriod ) {
        this.isAllowCustomExpirationPeriod = isAllowCustomExpirationPeriod;
    }

    @Override
    public void setBackground( final Color color ) {
        super.setBackground( color );

        // The null checks let setBackground run before createContent has built the buttons.
        if ( buttonAddItem != null ) {
            buttonAddItem.setBackground( color );
        }

        if ( buttonRemoveItem != null ) {
            buttonRemoveItem.setBackground( color );
        }

        if ( buttonUserConnectionSettings != null ) {
            buttonUserConnectionSettings.setBackground( color );
        }
    }

    @Override
    public void setEnabled( final boolean enabled ) {
        // Unlike setBackground, this method assumes createContent has already run, because it uses
        // every component without a null check.
        super.setEnabled( enabled );

        // The mouse handlers read this flag, so the chooser cannot be opened by clicking while the
        // panel is disabled.
        fileTableEnabled = enabled;

        lblInfo.setEnabled( enabled );
        buttonAddItem.setEnabled( enabled );
        buttonRemoveItem.setEnabled( enabled );
        buttonUserConnectionSettings.setEnabled( enabled );
        fileTable.setEnabled( enabled );
        menuItemAddItem.setEnabled( enabled );
        menuItemRemoveItem.setEnabled( enabled );

        // The foreground colour is set by hand because the buttons show font icons whose colour
        // follows the foreground.
        if ( !enabled ) {
            getInternalFileTable().setBackground( Color.GRAY );
            buttonAddItem.setForeground( FontAwesomeUtil.DISABLED_COLOR );
            buttonRemoveItem.setForeground( FontAwesomeUtil.DISABLED_COLOR );
            buttonUserConnectionSettings.setForeground( FontAwesomeUtil.DISABLED_COLOR );
        } else {
            getInternalFileTable().setBackground( Color.WHITE );
            buttonAddItem.setForeground( FontAwesomeUtil.DEFAULT_COLOR );
            buttonRemoveItem.setForeground( FontAwesomeUtil.DEFAULT_COLOR );
            buttonUserConnectionSettings.setForeground( FontAwesomeUtil.DEFAULT_COLOR );
            // Re-enabling turns the remove controls on, so updateButtons runs last to disable them
            // again when no row is selected.
            updateButtons();
        }
    }

    /**
     * With the initial value -1, a first call with 30 sets both the maximum and the period to 30;
     * a later call with 7 only changes the period to 7. A negative argument leaves the maximum
     * unset.
     */
    public void setMaxExpirationPeriodDays( final int maxExpirationPeriod ) {
        // initialize only once!
        if ( maxExpirationPeriodDays < 0 ) {
            maxExpirationPeriodDays = maxExpirationPeriod;
        }

        this.expirationPeriodDays = maxExpirationPeriod;
    }

    public void setMinExpirationPeriodDays( final int minExpirationPeriodDays ) {
        this.minExpirationPeriodDays = minExpirationPeriodDays;
    }

    /**
     * Enable 'remove' button and menu item if at least 1 item is selected in the table.
     */
    protected void updateButtons() {
        // The remove controls depend only on the selection, not on the enabled state, which is why
        // setEnabled calls this method only when enabling.
        boolean isAtLeastOneTableItemSelected = false;

        if ( fileTable.getSelectedRows().length > 0 ) {
            isAtLeastOneTableItemSelected = true;
        }

        buttonRemoveItem.setEnabled( isAtLeastOneTableItemSelected );
        if ( isAtLeastOneTableItemSelected ) {
            buttonRemoveItem.setForeground( FontAwesomeUtil.DEFAULT_COLOR );
        } else {
            buttonRemoveItem.setForeground( FontAwesomeUtil.DISABLED_COLOR );
        }

        menuItemRemoveItem.setEnabled( isAtLeastOneTableItemSelected );
    }

    /**
     * Switch between the add label and the table depending on whether the table has rows.
     */
    private void updateCardLayout() {
        // Only a change between empty and non-empty switches cards and fires an event: going from
        // 0 to 3 rows fires onFilledTable once, and going from 3 to 5 fires nothing.
        int rowCount = tableModel.getRowCount();

        if ( rowCount == 0 && STACK_ID_TABLE.equals( currentCard ) ) {
            cardLayout.show( topPanel, STACK_ID_LABEL );
            fireOnEmptyTable();
            currentCard = STACK_ID_LABEL;
        } else if ( rowCount != 0 && STACK_ID_LABEL.equals( currentCard ) ) {
            cardLayout.show( topPanel, STACK_ID_TABLE );
            fireOnFilledTable();
            currentCard = STACK_ID_TABLE;
        }

        // Revalidate and repaint run on every call, even when no card switch happened, so changed
        // row contents are also laid out again.
        topPanel.revalidate();
        topPanel.repaint();
    }

    /**
     * Update the information label.
     */
    protected abstract void updateInfoLabel();
}
