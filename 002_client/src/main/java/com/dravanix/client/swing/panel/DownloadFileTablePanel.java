/*
 * Lists a set of nodes in a read-only, three-column table (icon, name, formatted size) inside a
 * bordered scroll pane. createContent turns the node set into rows through getTableRows, which
 * also adds up the byte count of file nodes into totalSize. It then builds and styles the table
 * and pins the narrow icon column to its own renderer. The table, the scroll pane and the size
 * total are filled in only by createContent, so their getters return null or zero before it runs.
 */
package com.dravanix.client.swing.panel;

import com.dravanix.client.Messages;
import com.dravanix.client.swing.ui.IconProvider;
import com.dravanix.client.swing.util.ControlIdUtil;
import com.dravanix.dto.FileNodeDTO;
import com.dravanix.model.IFileNode;
import com.dravanix.model.INode;
import com.dravanix.util.FileUtil;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.util.Iterator;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.table.DefaultTableCellRenderer;

import lombok.Getter;

public class DownloadFileTablePanel extends AbstractPanel {

  private static final long serialVersionUID = -4493738968800874207L;
  private JTable fileTable;
  private JScrollPane downloadFileTablePanel;
  private Border fileTableBorder;

  private Set<INode> fileList;
  @Getter
  private long totalSize;

  public DownloadFileTablePanel(Set<INode> fileList) {
    this.fileList = fileList;
  }

  private void applyFileTableStyling() {
    fileTableBorder = BorderFactory.createEmptyBorder();
    fileTable.setBorder(fileTableBorder);
    fileTable.setVisible(true);
    fileTable.setShowGrid(false);
    fileTable.setShowHorizontalLines(false);
    fileTable.setShowVerticalLines(false);
    fileTable.setRowHeight(25);
    fileTable.setBackground(Color.WHITE);
    // Reordering only moves columns in the view; the icon renderer is attached to its column
    // object, so it moves with it.
    fileTable.getTableHeader().setReorderingAllowed(true);
    fileTable.getTableHeader().setResizingAllowed(true);
  }

  @Override
  protected void createContent() {
    Object[][] rowData = getTableRows();
    // The first header is empty because that column only holds icons.
    String[] columns = {"",
        Messages.COL_FILENAME,
        Messages.COL_FILESIZE};
    fileTable = new FileListJTable(rowData, columns);
    fileTable.setName(ControlIdUtil.createControlID("FileListTable", this));
    fileTable.setFillsViewportHeight(true);

    applyFileTableStyling();

    downloadFileTablePanel = new JScrollPane(fileTable);
    downloadFileTablePanel.setName(ControlIdUtil.createControlID("ScrollPaneDownloadFile", this));
    Border border = BorderFactory.createLineBorder(new Color(221, 221, 221), 2);
    downloadFileTablePanel.setBorder(border);

    // Equal min, max and preferred widths pin the icon column at 30 pixels, so column resizing
    // never widens it.
    fileTable.getColumnModel().getColumn(0).setMinWidth(30);
    fileTable.getColumnModel().getColumn(0).setMaxWidth(30);
    fileTable.getColumnModel().getColumn(0).setPreferredWidth(30);
    fileTable.getColumnModel().getColumn(0).setCellRenderer(new IconColumnRenderer());
    fileTable.getColumnModel().getColumn(1).setPreferredWidth(400);
    fileTable.getColumnModel().getColumn(2).setPreferredWidth(60);
    // A 1x1 preferred viewport keeps the scroll pane from asking for the table's default viewport
    // size, leaving its size to the enclosing layout.
    fileTable.setPreferredScrollableViewportSize(new Dimension(1, 1));
  }

  @Override
  public void destroy() {}

  public JScrollPane getDownloadFileTablePanel() {
    return this.downloadFileTablePanel;
  }

  public JTable getFileTable() {
    return this.fileTable;
  }

  private Icon getMimeTypeImage(String fileName) {
    IconProvider iconProvider = IconProvider.getInstance();
    return iconProvider.getSystemIcon(fileName);
  }

  /**
   * Walks the set in its iteration order, so rows follow that order. A node whose class implements
   * IFileNode adds its content length to totalSize and gets a size string from FileUtil and a
   * system icon chosen by file name. Any other node gets the folder icon and an empty size. For
   * example, files of 1024 and 2048 bytes plus one folder give three rows and totalSize 3072.
   */
  private Object[][] getTableRows() {
    Iterator<INode> fileListIter = fileList.iterator();
    int count = 0;
    // Each slot is replaced below by a full three-element row, so the inner length of 1 never
    // limits a row. An empty set gives a table with no rows.
    Object[][] rowData = new Object[fileList.size()][1];

    // add file list content
    while (fileListIter.hasNext()) {
      INode node = fileListIter.next();
      String name = node.getName();
      String fileSize = "";
      Icon icon = null;

      if (IFileNode.class.isAssignableFrom(node.getClass())) {
        FileNodeDTO fileNode = (FileNodeDTO) node;
        long contentLength = fileNode.getContentLength();
        totalSize += contentLength;
        fileSize = FileUtil.bytesToString(contentLength);
        icon = getMimeTypeImage(name);
      } else {
        IconProvider iconProvider = IconProvider.getInstance();
        icon = iconProvider.getFolderIcon();
      }

      Object[] row = {icon, name, fileSize};
      rowData[count] = row;
      count++;
    }

    return rowData;
  }

  /**
   * Table with cell editing disabled
   * 
   */
  private static class FileListJTable extends JTable {

    private static final long serialVersionUID = -8555424624686622951L;

    public FileListJTable(Object[][] rowData, String[] columnNames) {
      super(rowData, columnNames);
    }

    /**
     * Returning false for every cell keeps double-clicks and typing from opening an editor, so the
     * shown data stays as built.
     */
    @Override
    public boolean isCellEditable(int row, int column) {
      // prevent that rows can be edited
      return false;
    }
  }

  /**
   * {@link DefaultTableCellRenderer} for displaying an {@link Icon} in the first column
   * 
   */
  private static class IconColumnRenderer extends DefaultTableCellRenderer {

    private static final long serialVersionUID = 839685440601819832L;

    /**
     * Lets the superclass apply selection and focus colors first. It then shows the value as the
     * icon and clears the text that the superclass derived from the value.
     * DefaultTableCellRenderer returns itself, so these setters change the returned component c; a
     * null value leaves the cell blank.
     */
    @Override
    public Component getTableCellRendererComponent(JTable table,
                                                   Object value,
                                                   boolean isSelected,
                                                   boolean hasFocus,
                                                   int row,
                                                   int column) {
      Component c =
          super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

      // set value to icon
      setIcon((Icon) value);
      setText("");
      setHorizontalAlignment(SwingConstants.CENTER);
      return c;
    }
  }
}
