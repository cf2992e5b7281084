/*
 * A Swing panel that lists a share folder's contents in a sortable table and swaps between three
 * cards: a loading notice, an empty-folder panel that accepts dropped files or a click to upload,
 * and the table itself. The ShareFolderModel subclass built in createContent calls
 * updateCardLayout on the event thread each time its state changes, so the visible card follows
 * the model. Dropping files on the empty-folder panel, or clicking it, sends the files through
 * UIActionHandler for upload. Mouse and key listeners on the table send open, rename, copy, cut,
 * delete and folder-up actions to the same handler. setShare swaps the share and turns table drag
 * support on or off.
 */
package com.dravanix.client.swing.dialog;

import com.dravanix.client.Messages;
import com.dravanix.client.cache.IServiceWrapper;
import com.dravanix.client.event.impl.ClientEventActivateShareFilter;
import com.dravanix.client.swing.cache.ServiceWrapper;
import com.dravanix.client.swing.component.table.NextFocusHandler;
import com.dravanix.client.swing.component.table.PreviousFocusHandler;
import com.dravanix.client.swing.crossplatform.CrossplatformUtil;
import com.dravanix.client.swing.crossplatform.CurrentPlatform;
import com.dravanix.client.swing.dnd.ShareTableDragSource;
import com.dravanix.client.swing.dnd.TableDragAndDropHandler;
import com.dravanix.client.swing.event.TableMouseClickListener;
import com.dravanix.client.swing.handler.UIActionHandler;
import com.dravanix.client.swing.icon.FontAwesomeUtil;
import com.dravanix.client.swing.keylistener.BaseDoubleClickMouseAdapter;
import com.dravanix.client.swing.keylistener.CopyKeyListener;
import com.dravanix.client.swing.keylistener.CutKeyListener;
import com.dravanix.client.swing.keylistener.DeleteKeyListener;
import com.dravanix.client.swing.keylistener.FolderUpKeyListener;
import com.dravanix.client.swing.keylistener.OpenKeyListener;
import com.dravanix.client.swing.keylistener.RenameKeyListener;
import com.dravanix.client.swing.menu.PopupMenuMode;
import com.dravanix.client.swing.panel.AbstractPanel;
import com.dravanix.client.swing.share.ShareContainer;
import com.dravanix.client.swing.util.ControlIdUtil;
import com.dravanix.client.swing.util.LookAndFeelUtil;
import com.dravanix.client.swing.util.PermissionHelper;
import com.dravanix.client.swing.util.SwingResourceManager;
import com.dravanix.model.IFileNode;
import com.dravanix.model.IFolder;
import com.dravanix.model.INode;
import com.dravanix.model.IShare;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragSource;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.Arrays;
import java.util.List;

import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

import jiconfont.icons.font_awesome.FontAwesome;
import jiconfont.swing.IconFontSwing;

import lombok.extern.log4j.Log4j2;

/**
 * table component for content table for each share tab
 *
 */
@Log4j2
public class TableShareFolderComponent extends AbstractPanel implements DropTargetListener {

  private static final long serialVersionUID = -6205255674839003035L;

  /**
   * Card names, shared by the add calls in createContent and by updateCardLayout; each card is
   * looked up by this exact string.
   */
  private static final String STACK_ADD_FILES = "addLabel";

  private static final String STACK_FOLDER_CONTENT = "filesTable";

  private static final String STACK_LOADING_CONTENT = "loadingLabel";

  /**
   * Passed into the folder model and the folder-up key listener; it is not used directly in this
   * class.
   */
  private final IServiceWrapper service;

  /**
   * Light grey 2-pixel border applied to the whole panel in createContent.
   */
  private Border border = BorderFactory.createLineBorder(new Color(221, 221, 221), 2);

  /**
   * Built in createContent; null until then, so addFiles, the getters and the listeners rely on
   * createContent having run.
   */
  private ShareTable tableShare;

  private ShareFolderModel folderModel;

  private JScrollPane scrollPane;

  private UIActionHandler actionHandler;

  /**
   * Supplies the action handler, the filter type, the client's event publisher, the search field
   * reset and the upload-in-progress flag.
   */
  private ShareContainer owner;

  /**
   * Stays null until createContent, so updateCardLayout calls made before that do nothing.
   */
  private CardLayout cardLayout;

  /**
   * Assigned in initTable and later added to the empty-folder panel in createContent, so initTable
   * must run first; AWT ignores a null listener, and clicks on that panel would then go unhandled.
   */
  private TableMouseClickListener tablePopupListener;

  /**
   * Replaced by setShare; every permission check in drop, handleSingleClick and isShareEditable
   * reads the current value.
   */
  private IShare share;

  private PermissionHelper permissionHelper;

  /**
   * constructor for the table
   *
   * @param owner - owner of the table component
   * @param service - service wrapper object for retrieve file content
   */
  public TableShareFolderComponent(ShareContainer owner, IServiceWrapper service, IShare share, PermissionHelper permissionHelper) {
    // No components are built here; tableShare and cardLayout stay null until createContent runs.
    this.owner = owner;
    this.actionHandler = owner.getActionHander();
    this.service = service;
    this.share = share;
    this.permissionHelper = permissionHelper;
  }

  /**
   * method to add files for upload when it is dropped in cloud space GUI
   *
   * @param files list of files to be added for upload
   */
  private void addFiles(File[] files) {
    // The upload target is the model's parent node, the folder this table is showing.
    ShareFolderModel model = (ShareFolderModel) tableShare.getModel();
    if (model != null) {
      actionHandler.uploadFiles(model.getParentNode(), Arrays.asList(files));
    }
  }

  /**
   * creates the panel inviting the user to drop files or click to add files
   */
  private JPanel createClickHereWrapper() {
    // Lays out the icon label in column 1 and the text label in column 2, with white filler panels
    // to their left and in column 3.
    JPanel wrapper = new JPanel(new GridBagLayout());
    wrapper.setName(ControlIdUtil.createControlID("WrapperClickHere", this.getClass()));
    JPanel jpLeft = new JPanel();
    jpLeft.setBackground(Color.WHITE);
    JPanel jpRight = new JPanel();
    jpRight.setBackground(Color.WHITE);
    GridBagConstraints layoutConstraints = new GridBagConstraints();
    layoutConstraints.fill = GridBagConstraints.BOTH;
    wrapper.add(jpLeft, layoutConstraints);
    layoutConstraints.gridx = 3;
    wrapper.add(jpRight, layoutConstraints);

    JLabel browseLabel = new JLabel();
    browseLabel.setFont(LookAndFeelUtil.getTextFieldFont().deriveFont(Font.PLAIN, 23));
    browseLabel.setForeground(Color.GRAY);
    browseLabel.setName("#ignore");
    layoutConstraints.fill = GridBagConstraints.NONE;
    layoutConstraints.gridx = 2;
    wrapper.add(browseLabel, layoutConstraints);
    browseLabel.setHorizontalTextPosition(SwingConstants.CENTER);
    browseLabel.setVerticalTextPosition(SwingConstants.BOTTOM);
    browseLabel.setHorizontalAlignment(SwingConstants.LEFT);

    JLabel imageLabel = new JLabel("");
    layoutConstraints.gridx = 1;
    wrapper.add(imageLabel, layoutConstraints);
    imageLabel.setForeground(Color.GRAY);
    imageLabel.setFont(LookAndFeelUtil.getTextFieldFont().deriveFont(Font.BOLD, 11));
    imageLabel.setHorizontalTextPosition(SwingConstants.CENTER);
    imageLabel.setVerticalTextPosition(SwingConstants.BOTTOM);
    imageLabel.setHorizontalAlignment(SwingConstants.CENTER);

    imageLabel.setIcon(SwingResourceManager.getIcon(Messages.IMG_DROP_HERE));
    // On CurrentPlatform.OTHER the text says drag and drop is not available instead of inviting a
    // drop.
    if (CrossplatformUtil.getPlatform().equals(CurrentPlatform.OTHER)) {
      browseLabel.setText(Messages.LBL_IMB_NO_DRAG_N_DROP);
    } else {
      browseLabel.setText(Messages.LBL_IMG_DROP_HERE);
    }
    wrapper.setBackground(Color.WHITE);
    // The hand cursor shows the panel can be clicked; the click handler that opens the upload is
    // added in createContent.
    wrapper.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
    return wrapper;
  }

  /**
   * @see com.dravanix.client.swing.panel.AbstractPanel#createContent()
   */
  @Override
  protected void createContent() {
    // setState is overridden so that every state change also refreshes the visible card. The
    // refresh is posted with invokeLater, so it runs on the event thread after super.setState has
    // stored the new state, even when setState is called from another thread.
    folderModel = new ShareFolderModel(service, actionHandler, share, owner) {
      private static final long serialVersionUID = -7974089444457432894L;

      /**
       * @see com.dravanix.client.swing.dialog.ShareFolderModel#setState(com.dravanix.client.swing.dialog.ShareFolderModel.STATE)
       */
      @Override
      protected void setState(STATE state) {
        super.setState(state);
        SwingUtilities.invokeLater(new Runnable() {
          @Override
          public void run() {
            updateCardLayout(state);
          }
        });
      }
    };
    tableShare = new ShareTable(folderModel);

    tableShare.setFillsViewportHeight(true);
    // Standard JTable client property: a cell edit is stopped when the table loses focus instead
    // of staying open.
    tableShare.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
    //now adjust cursor keys....
    ActionMap map = tableShare.getActionMap();
    // JTable's default input map binds Tab and Shift+Tab to these two action keys, so those keys
    // now run the custom focus handlers instead of moving between cells.
    map.put("selectPreviousColumnCell", new PreviousFocusHandler());
    map.put("selectNextColumnCell", new NextFocusHandler());

    // With this on, a structure change fired by the model makes JTable rebuild its columns, which
    // drops the renderers and widths set below.
    tableShare.setAutoCreateColumnsFromModel(true);
    Border emptyBorder = BorderFactory.createEmptyBorder();
    tableShare.setBorder(emptyBorder);
    tableShare.setRowHeight(23);
    tableShare.setVisible(true);
    tableShare.setShowGrid(false);
    tableShare.setShowHorizontalLines(false);
    tableShare.setShowVerticalLines(false);
    tableShare.setBackground(Color.WHITE);
    tableShare.getTableHeader().setReorderingAllowed(false);
    tableShare.getTableHeader().setResizingAllowed(true);
    tableShare.setPreferredScrollableViewportSize(new Dimension(560, 200));
    // Column 0 holds only an icon and is fixed at 20 pixels by equal minimum, maximum and
    // preferred widths.
    TableColumn col = tableShare.getColumnModel().getColumn(0);
    col.setMinWidth(20);
    col.setMaxWidth(20);
    col.setPreferredWidth(20);
    col.setCellRenderer(new DefaultTableCellRenderer() {

      private static final long serialVersionUID = 3966936114194101158L;

      /**
       * @see javax.swing.table.DefaultTableCellRenderer#getTableCellRendererComponent(javax.swing.JTable, java.lang.Object, boolean, boolean, int, int)
       */
      @Override
      public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        JLabel tableCellRendererComponent = (JLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

        // Clearing the text means only the icon shows, not the entry's string form.
        tableCellRendererComponent.setText("");
        if (value instanceof TableShareCellEntry) {
          TableShareCellEntry entry = (TableShareCellEntry) value;
          Object contentObj = entry.getContent();
          Icon icon = null;
          if (contentObj instanceof Icon) {
            icon = (Icon) contentObj;
          } else {
            log.info("There is no entry for the searched column with value '{}'", value);
          }
          // Content that is not an Icon sets a null icon, so the cell stays blank.
          tableCellRendererComponent.setIcon(icon);
        }
        return tableCellRendererComponent;
      }
    });

    // One renderer instance serves columns 1 to 5; renderers only paint, so one shared object
    // works.
    EnabledCellRenderer defaultRenderer = new EnabledCellRenderer();

    // Columns 1 to 5 get a minimum and a preferred width but no maximum, so the user can widen
    // them.
    col = tableShare.getColumnModel().getColumn(1);
    col.setCellRenderer(defaultRenderer);

    col.setMinWidth(150);
    col.setPreferredWidth(250);

    col = tableShare.getColumnModel().getColumn(3);
    col.setCellRenderer(defaultRenderer);

    col.setMinWidth(50);
    col.setPreferredWidth(75);

    col = tableShare.getColumnModel().getColumn(4);
    col.setCellRenderer(defaultRenderer);

    col.setMinWidth(100);
    col.setPreferredWidth(150);

    col = tableShare.getColumnModel().getColumn(2);
    col.setCellRenderer(defaultRenderer);

    col.setMinWidth(100);
    col.setPreferredWidth(150);

    col = tableShare.getColumnModel().getColumn(5);
    col.setCellRenderer(defaultRenderer);

    col.setMinWidth(50);
    col.setPreferredWidth(100);

    // Five columns get a TableShareComparator keyed by their column constant; any other column
    // uses TableRowSorter's default comparison.
    TableRowSorter<ShareFolderModel> sorter = new TableRowSorter<ShareFolderModel>(folderModel);
    sorter.setComparator(ShareFolderModel.ICON_COLUMN, new TableShareComparator(ShareFolderModel.ICON_COLUMN));
    sorter.setComparator(ShareFolderModel.NAME_COLUMN, new TableShareComparator(ShareFolderModel.NAME_COLUMN));
    sorter.setComparator(ShareFolderModel.SIZE_COLUMN, new TableShareComparator(ShareFolderModel.SIZE_COLUMN));
    sorter.setComparator(ShareFolderModel.LAST_MODIFIED_COLUMN, new TableShareComparator(ShareFolderModel.LAST_MODIFIED_COLUMN));
    sorter.setComparator(ShareFolderModel.LAST_UPLOAD_DATE_COLUMN, new TableShareComparator(ShareFolderModel.LAST_UPLOAD_DATE_COLUMN));
    tableShare.setRowSorter(sorter);
    // A single toggle on an unsorted column sorts it ascending, so the table opens sorted by name
    // A to Z.
    tableShare.getRowSorter().toggleSortOrder(ShareFolderModel.NAME_COLUMN);
    // Must run before the popup listener is added to the empty-folder panel below, because
    // initTable creates that listener.
    initTable(owner);
    scrollPane = new JScrollPane(tableShare);
    scrollPane.setBorder(emptyBorder);
    scrollPane.setBorder(BorderFactory.createEmptyBorder());
    this.setBackground(Color.WHITE);
    this.setBorder(border);
    // No gaps, so each card fills the whole bordered panel.
    cardLayout = new CardLayout(0, 0);
    setLayout(cardLayout);
    add(scrollPane, STACK_FOLDER_CONTENT);
    JPanel wrapper = createClickHereWrapper();
    wrapper.setName(ControlIdUtil.createControlID("Wrapper", this.getClass()));
    add(wrapper, STACK_ADD_FILES);
    // Only a left click opens the upload dialog; other buttons are passed to the popup listener
    // added below.
    wrapper.addMouseListener(new MouseAdapter() {
      @Override
      public void mouseClicked(MouseEvent e) {
        if (SwingUtilities.isLeftMouseButton(e)) {
          actionHandler.uploadFiles(PopupMenuMode.TABLE_MENU);
        }
      }
    });
    JPanel pnLoading = createLoadingWrapper();
    pnLoading.setName(ControlIdUtil.createControlID("PanelLoading", this.getClass()));
    add(pnLoading, STACK_LOADING_CONTENT);
    // The same listener that handles table clicks also gets clicks on the empty-folder panel.
    wrapper.addMouseListener(tablePopupListener);
    cardLayout.show(this, STACK_ADD_FILES);
    // Only the empty-folder panel is a drop target wired to drop in this class; drops on the table
    // go through the transfer handler set in setShare.
    new DropTarget(wrapper, this).setActive(true);
    // NEW maps to the loading card, so the empty-folder card shown just above is replaced until
    // the model reports its state.
    updateCardLayout(ShareFolderModel.STATE.NEW);
  }

  /**
   * creates a label with an icon to visualize that the data is loading
   */
  private JPanel createLoadingWrapper() {
    log.debug("Creating loading wrapper");
    // Filler panel in column 0, label in column 1 with a 20-pixel right inset, filler panel in
    // column 2.
    JPanel wrapper = new JPanel(new GridBagLayout());
    JPanel jpLeft = new JPanel();
    jpLeft.setBackground(Color.WHITE);
    JPanel jpRight = new JPanel();
    jpRight.setBackground(Color.WHITE);
    GridBagConstraints layoutConstraints = new GridBagConstraints();
    layoutConstraints.fill = GridBagConstraints.BOTH;
    wrapper.add(jpLeft, layoutConstraints);
    layoutConstraints.gridx = 2;
    wrapper.add(jpRight, layoutConstraints);

    layoutConstraints.fill = GridBagConstraints.NONE;
    JLabel lblLoading = new JLabel("");
    layoutConstraints.gridx = 1;
    layoutConstraints.insets = new Insets(0, 0, 0, 20);
    wrapper.add(lblLoading, layoutConstraints);
    lblLoading.setForeground(Color.GRAY);
    lblLoading.setFont(LookAndFeelUtil.getTextFieldFont().deriveFont(Font.BOLD, 11));
    lblLoading.setIcon(IconFontSwing.buildIcon(FontAwesome.CLOCK_O, 25f, FontAwesomeUtil.DRAVANIX_COLOR));
    lblLoading.setText(Messages.LBL_LOADING);

    // This later call wins, so the label ends up plain at size 23, not the bold 11 set above.
    lblLoading.setFont(LookAndFeelUtil.getTextFieldFont().deriveFont(Font.PLAIN, 23));
    lblLoading.setForeground(Color.GRAY);
    lblLoading.setName("#ignore");
    wrapper.setBackground(Color.WHITE);
    return wrapper;
  }

  /**
   * @see com.dravanix.client.swing.panel.AbstractPanel#destroy()
   */
  @Override
  public void destroy() {
    //there is no need to destroy something
  }

  /**
   * @see java.awt.dnd.DropTargetListener#dragEnter(java.awt.dnd.DropTargetDragEvent)
   */
  @Override
  public void dragEnter(DropTargetDragEvent e) {
    //no actions needed
  }

  /**
   * @see java.awt.dnd.DropTargetListener#dragExit(java.awt.dnd.DropTargetEvent)
   */
  @Override
  public void dragExit(DropTargetEvent e) {
    //no actions needed
  }

  /**
   * @see java.awt.dnd.DropTargetListener#dragOver(java.awt.dnd.DropTargetDragEvent)
   */
  @Override
  public void dragOver(DropTargetDragEvent e) {
    //no actions needed
  }

  /**
   * @see java.awt.dnd.DropTargetListener#drop(java.awt.dnd.DropTargetDropEvent)
   */
  @Override
  public void drop(DropTargetDropEvent e) {
    // Same test as isShareEditable. When the share is not a server object or not writeable, the
    // method returns without accepting or rejecting the drop.
    if (ServiceWrapper.isServerDTO(share) && permissionHelper.isShareWriteable(share)) {
      Transferable trans = e.getTransferable();
      DataFlavor[] dfs = trans.getTransferDataFlavors();
      // The drop is accepted with ACTION_LINK; the long value is cast back to the int that
      // acceptDrop takes.
      long arg = DnDConstants.ACTION_LINK;
      // Only the first flavor that is a Java file list is used; if there is none, the loop ends
      // without accepting the drop.
      for (int i = 0; i < dfs.length; i++) {
        if (dfs[i].isFlavorJavaFileListType()) {
          e.acceptDrop((int) arg);
          try {
            @SuppressWarnings("unchecked") List<File> files = (List<File>) trans.getTransferData(dfs[i]);
            // Copies the list into an array in order; for example, dropping three files gives an
            // array of length 3 and a single upload call for all of them.
            File[] ret = new File[files.size()];
            for (int j = 0; j < ret.length; j++) {
              ret[j] = files.get(j);
            }
            addFiles(ret);
            e.dropComplete(true);
            return;
          } catch (Exception ex) {
            log.debug("exception thrown since its drag and drop", ex);
            e.dropComplete(false);
            return;
          }
        }
      }
    }
  }

  /**
   * @see java.awt.dnd.DropTargetListener#dropActionChanged(java.awt.dnd.DropTargetDragEvent)
   */
  @Override
  public void dropActionChanged(DropTargetDragEvent e) {
    //not needed
  }

  public ShareContainer getOwner() {
    return this.owner;
  }

  /**
   * @return scroll pane containing the tableShare component
   */
  public JScrollPane getShareFolderScrollPane() {
    return scrollPane;
  }

  /**
   * @return tableShare component
   */
  public ShareTable getShareFolderTable() {
    return tableShare;
  }

  /**
   * @return tableShare component model
   */
  public TableModel getShareFolderTableModel() {
    return folderModel;
  }

  /**
   * method to initialize the table
   */
  public void initTable(ShareContainer owner) {
    // Binds Enter to the action key "Enter" in the input map used while the table or one of its
    // children has focus; the action is looked up under that key in the table's ActionMap.
    tableShare.getInputMap(JTable.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "Enter");
    tableShare.addMouseListener(new ClickMousListener());
    // Each shortcut gets its own key listener, and each is given the permission helper; all but
    // folder-up work in TABLE_MENU mode.
    tableShare.addKeyListener(new CopyKeyListener(actionHandler, permissionHelper, PopupMenuMode.TABLE_MENU));
    tableShare.addKeyListener(new OpenKeyListener(actionHandler, permissionHelper, PopupMenuMode.TABLE_MENU));
    tableShare.addKeyListener(new CutKeyListener(actionHandler, permissionHelper, PopupMenuMode.TABLE_MENU));
    tableShare.addKeyListener(new RenameKeyListener(actionHandler, permissionHelper, PopupMenuMode.TABLE_MENU));
    tableShare.addKeyListener(new DeleteKeyListener(actionHandler, permissionHelper, PopupMenuMode.TABLE_MENU));
    tableShare.addKeyListener(new FolderUpKeyListener(this, service, actionHandler, permissionHelper));
    // Kept in a field so createContent can attach the same listener to the empty-folder panel.
    tablePopupListener = new TableMouseClickListener(owner, actionHandler, tableShare);
    tableShare.addMouseListener(tablePopupListener);
    tableShare.setRowSelectionAllowed(true);
    tableShare.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

    // Swing's built-in drag is off here, and drags start through the AWT gesture recognizer and
    // ShareTableDragSource for copy or move; setShare may turn the built-in drag back on.
    tableShare.setDragEnabled(false);
    DragSource.getDefaultDragSource().createDefaultDragGestureRecognizer(tableShare, DnDConstants.ACTION_COPY_OR_MOVE, new ShareTableDragSource(owner));

  }

  /**
   * click mouse adapter for the table
   *
   */
  private final class ClickMousListener extends BaseDoubleClickMouseAdapter {

    /**
     * Row of the last click, or -1 when the click hit no row.
     */
    private int rowIndexOfFirstMouseClick = -1;

    /**
     * @see com.dravanix.client.swing.keylistener.BaseDoubleClickMouseAdapter#handleDoubleClick(java.awt.event.MouseEvent)
     */
    @Override
    public void handleDoubleClick(MouseEvent e) {
      INode node = actionHandler.getCurrentNodeInTable();
      // In "filterNodesList" mode, double-clicking a folder publishes an event that filters shares
      // by that folder, then clears the search row filter and the search field instead of opening
      // anything.
      if ("filterNodesList".equals(getOwner().getFilterType()) && (IFolder.class.isAssignableFrom(node.getClass()))) {
        getOwner().getClient().getPublisher().publish(new ClientEventActivateShareFilter("filterShares", node));
        actionHandler.resetSearchRowFilter();
        owner.resetSearchField();
      } else {
        // mouseClicked stores the row of every click before passing it to the base adapter, so
        // this compares the row under this click with the stored one; only a match downloads and
        // runs the selection.
        int row = tableShare.rowAtPoint(e.getPoint());
        if (row == rowIndexOfFirstMouseClick) {

          // Stops any name edit started by an earlier single click before the selected files are
          // downloaded and run.
          tableShare.terminateCellEditingThread();
          actionHandler.downloadAndRunSelectedFiles(PopupMenuMode.TABLE_MENU);

        }
        rowIndexOfFirstMouseClick = row;
      }
    }

    /**
     * @see com.dravanix.client.swing.keylistener.BaseDoubleClickMouseAdapter#handleSingleClick(java.awt.event.MouseEvent)
     */
    @Override
    public void handleSingleClick(MouseEvent e) {
      // The view row is converted to a model row because sorting can put the two in a different
      // order.
      int row = tableShare.rowAtPoint(e.getPoint());
      try {
        int mrow = tableShare.convertRowIndexToModel(row);
        INode node = folderModel.getNodeAt(mrow);
        boolean shareEditable = permissionHelper.isShareWriteable(share);
        boolean itemIsWriteable = false;
        if (shareEditable) {
          // A file node counts as writeable only when its state equals 3; other nodes count as
          // writeable while the owner's parent reports no upload in progress.
          if (node instanceof IFileNode) {
            itemIsWriteable = ((IFileNode) node).getState() == 3;
          } else {
            itemIsWriteable = !owner.getParent().isUploadInProgress();
          }
        }

        log.debug("Node at row {} is {} writeable", row, itemIsWriteable ? "" : "not");
        if (shareEditable && itemIsWriteable && tableShare.getSelectedRowCount() == 1 && tableShare.getSelectedRow() == tableShare.getClickedRowIndex()) {
          //Second single click on the already selected row starts editing the name:
          int col = tableShare.columnAtPoint(e.getPoint());
          // columnAtPoint gives -1 outside any column; the view column is converted so the name
          // check holds if the view order differs.
          if (col >= 0) {
            col = tableShare.convertColumnIndexToModel(col);
            if (col == ShareFolderModel.NAME_COLUMN) { //can only start editing node name cell
              tableShare.startCellEditingThread(actionHandler);
            }
          }
        }
        // Records the clicked row after the check, so the first click on a row only records it and
        // a second single click on that still-selected row can start editing; for example,
        // clicking row 4 twice starts editing on the second click.
        tableShare.setClickedRowIndex();
      } catch (ArrayIndexOutOfBoundsException ae) {
        // the table model may be out of sync with the view; the click is ignored
        log.info("Table model out of sync, click event ignored.", ae);
      }
    }

    /**
     * @see com.dravanix.client.swing.keylistener.BaseDoubleClickMouseAdapter#mouseClicked(java.awt.event.MouseEvent)
     */
    @Override
    public void mouseClicked(MouseEvent e) {
      // A click below the last row gives -1: selection, cell editing and the recorded click row
      // are all cleared, and the base adapter never sees the click, so no single or double click
      // handling runs.
      int row = tableShare.rowAtPoint(e.getPoint());
      rowIndexOfFirstMouseClick = row;
      if (row < 0) {
        tableShare.clearSelection();
        tableShare.terminateCellEditingThread();
        tableShare.resetClickedRowIndex();
      } else {
        super.mouseClicked(e);
      }
    }

  }

  /**
   * Paints entries that report themselves disabled in grey and all other values in black; black is
   * set each time because the one renderer instance is reused for every cell.
   */
  private static class EnabledCellRenderer extends DefaultTableCellRenderer {
    private static final long serialVersionUID = 4966936194194101151L;

    /**
     * @see javax.swing.table.DefaultTableCellRenderer#getTableCellRendererComponent(javax.swing.JTable, java.lang.Object, boolean, boolean, int, int)
     */
    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
      JLabel tableCellRendererComponent = (JLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

      if (value instanceof TableShareCellEntry && !((TableShareCellEntry) value).isEnabled()) {
        tableCellRendererComponent.setForeground(Color.GRAY);
      } else {
        tableCellRendererComponent.setForeground(Color.BLACK);
      }
      return tableCellRendererComponent;
    }
  }

  /**
   * @param share - share to be activated
   */
  public void setShare(IShare share) {
    // The drag handler is created only for an editable share; otherwise null is set, which removes
    // the table's transfer handler and leaves built-in drag off.
    TableDragAndDropHandler tableDragAndDropHandler = null;
    this.share = share;
    boolean shareEditable = isShareEditable();
    if (shareEditable) {
      tableDragAndDropHandler = new TableDragAndDropHandler(owner, actionHandler);
    }
    tableShare.setDragEnabled(shareEditable);
    tableShare.setTransferHandler(tableDragAndDropHandler);
  }

  /**
   * @return true if the share shown in the tab belonging to this table is editable
   */
  private boolean isShareEditable() {
    // Requires both write permission and a share of server type; drop checks the same two
    // conditions.
    return permissionHelper.isShareWriteable(share) && ServiceWrapper.isServerDTO(share);
  }

  /**
   * Selects and scrolls to the target node in the table if contained in the table model Otherwise it is ignored.
   *
   * @param target
   */
  public void selectTargetNode(INode target) {
    // A null target, a node not in the model (index -1) or a row hidden by the sorter's filter
    // (view index -1) leaves the selection unchanged.
    if (target != null) {
      int imodel = folderModel.getModelIndexByNode(target);
      if (imodel >= 0) {
        int row = tableShare.convertRowIndexToView(imodel);
        if (row >= 0) {
          tableShare.setRowSelectionInterval(row, row);
          // Scrolls to column 0 of the row, cell spacing included, which is enough to bring the
          // row into view.
          tableShare.scrollRectToVisible(new Rectangle(tableShare.getCellRect(row, 0, true)));
        }
      }
    }
  }

  /**
   * Updates the card layout to the given state if the layout manager is initialized. If the state is NEW or LOADING, the loading stack is shown. If the
   * table is empty and the share is editable, the add files stack is shown. Otherwise, the folder content stack is shown.
   *
   * @param state the state to show
   */
  private void updateCardLayout(ShareFolderModel.STATE state) {
    // The row count comes from the unfiltered model, so a search filter that hides every row still
    // shows the table card rather than the empty-folder card.
    if (cardLayout != null) {
      if (state == ShareFolderModel.STATE.NEW || state == ShareFolderModel.STATE.LOADING) {
        cardLayout.show(this, STACK_LOADING_CONTENT);
      } else if (tableShare.getModel().getRowCount() == 0 && isShareEditable()) {
        cardLayout.show(this, STACK_ADD_FILES);
      } else {
        cardLayout.show(this, STACK_FOLDER_CONTENT);
      }
    }
  }
}
