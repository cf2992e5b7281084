/*
 * Backs a Swing table of the children of one current parent node in a share, with icon, name,
 * upload date, size, modification date and path columns. No row list is kept: each row, count and
 * value call asks the service again, filtered when the owner's filter type is "filterNodesList".
 * loadChildrenForNode picks the parent and requests its children asynchronously; a promise sets
 * LOADING and the shared delegate later marks LOADED and reloads, while a direct result marks
 * LOADED and fires table events at once. Editing the name cell renames the node through the action
 * handler and service.
 */
package com.dravanix.client.swing.dialog;

import com.dravanix.client.Messages;
import com.dravanix.client.asynchronous.IPromise;
import com.dravanix.client.asynchronous.IResponseDelegate;
import com.dravanix.client.cache.IServiceWrapper;
import com.dravanix.client.swing.handler.UIActionHandler;
import com.dravanix.client.swing.icon.FontAwesomeUtil;
import com.dravanix.client.swing.share.ShareContainer;
import com.dravanix.client.swing.ui.IconProvider;
import com.dravanix.client.sync.ui.SynchronizationStatusProvider;
import com.dravanix.dto.FolderDTO;
import com.dravanix.model.IFileNode;
import com.dravanix.model.IFolder;
import com.dravanix.model.INode;
import com.dravanix.model.IShare;
import com.dravanix.util.FileUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.Icon;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;
import javax.swing.event.TableModelEvent;
import javax.swing.table.AbstractTableModel;

import jiconfont.icons.font_awesome.FontAwesome;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.Setter;
import lombok.extern.log4j.Log4j2;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.FastDateFormat;

@Log4j2
public class ShareFolderModel extends AbstractTableModel {

    /**
     * Column indices in the order of the header array below; TableShareComparator switches on the
     * same values, so both must stay in step.
     */
    public static final int ICON_COLUMN = 0;
    public static final int NAME_COLUMN = 1;
    public static final int LAST_UPLOAD_DATE_COLUMN = 2;
    public static final int SIZE_COLUMN = 3;
    public static final int LAST_MODIFIED_COLUMN = 4;
    public static final int PATH_COLUMN = 5;

    /**
     * Shared by getValueAt to format dates and by TableShareComparator to parse the shown text
     * back, so date sorting relies on this one format.
     */
    public static final FastDateFormat DATE_FORMAT = FastDateFormat.getInstance();
    private static final long serialVersionUID = -1133133866989068251L;
    private final String[] columns = {"", Messages.COL_FILENAME, Messages.COL_LAST_UPLOAD_DATE,
            Messages.COL_FILESIZE, Messages.COL_LAST_MODIFIED, Messages.COL_FILE_PATH};
    /**
     * NEW until a load starts, LOADING while a promise is pending, LOADED once children are
     * available; switching to another parent resets it to NEW.
     */
    @Setter(value = AccessLevel.PROTECTED)
    private STATE state = STATE.NEW;
    private IServiceWrapper service;
    @Getter
    private transient INode parentNode;
    private transient ShareContainer owner;
    private UIActionHandler actionHandler;
    private transient SynchronizationStatusProvider syncStatusProvider;
    @Setter
    private boolean editingAllowed = false;

    /**
     * Shared by every async load. A failure is ignored, so the state stays LOADING and no event
     * fires; a success marks LOADED and calls reloadTable, which queries the service again for the
     * same parent.
     */
    private transient IResponseDelegate promiseDelegate = new IResponseDelegate() {
        @Override
        public void onFailure(int statusCode, Exception error, String errorMessage) {
            // do nothing
        }

        @Override
        public void onSuccess(Object result, JDialog progressDialog) {
            setState(STATE.LOADED);
            reloadTable();
        }
    };

    /**
     * Needs a non-null owner whose parent supplies the synchronization status provider, and starts
     * loading the root share's children straight away.
     */
    public ShareFolderModel(IServiceWrapper service, UIActionHandler actionHandler, IShare rootShareNode, ShareContainer owner) {
        this.service = service;
        this.actionHandler = actionHandler;
        this.owner = owner;
        syncStatusProvider = owner.getParent().getSynchronizationStatusProvider();
        loadChildrenForNode(rootShareNode);
    }

    /**
     * A complete node that the service maps to a share gets the synchronization overlay, an
     * incomplete node gets a spinner overlay, and a complete node without a share keeps its plain
     * icon.
     */
    private Icon findNodeIcon(INode node) {
        Icon icon = IconProvider.getInstance().getNodeIcon(node);
        IShare share = service.getShareByNode(node);
        if (share != null && isNodeComplete(node)) {
            icon = syncStatusProvider.addSynchronizationStatusIcon(share, node, icon);
        } else if (!isNodeComplete(node)) {
            icon = IconProvider.getInstance().getOverlayIcon(icon, FontAwesome.SPINNER, FontAwesomeUtil.SKIPPED_COLOR);
        }
        return icon;
    }

    /**
     * A file node counts as complete only when its state is 3; folders and other non-file nodes
     * always count as complete.
     */
    private boolean isNodeComplete(INode node) {
        return node instanceof IFileNode ? ((IFileNode) node).getState() == 3 : true;
    }

    /**
     * Indices at or past the end of a freshly fetched list are dropped and null gives an empty
     * list; with 3 children, indices {0, 5} return just the first child.
     */
    public List<INode> getChildrenByIndices(int[] indices) {
        List<INode> list = getListNodes();
        List<INode> filteredList;
        if (indices != null) {
            filteredList = Arrays.stream(indices).filter(i -> i < list.size()).mapToObj(list::get).collect(Collectors.toList());
        } else {
            filteredList = new ArrayList<>();
        }
        return filteredList;
    }

    @Override
    public int getColumnCount() {
        return columns.length;
    }

    @Override
    public String getColumnName(int column) {
        // An out-of-range column is logged and answered with a placeholder name instead of an
        // exception.
        try {
            return columns[column];
        } catch (IndexOutOfBoundsException e) {
            log.error("Can not find column #{}. Total column size is: {}.", column, columns.length, e);
            return "ItemNotFound";
        }
    }

    private List<INode> getListNodes() {
        // Passes true only when the owner's filter type is "filterNodesList", so rows follow the
        // service's current data and filter.
        return service.findChildren(parentNode, "filterNodesList".equals(owner.getFilterType()));
    }

    public int getModelIndexByNode(INode node) {
        // Matches UUIDs ignoring case and returns the first matching row, or -1 for a null or
        // absent node.
        List<INode> list = getListNodes();
        if(node != null) {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).getUuid().equalsIgnoreCase(node.getUuid())) {
                    return i;
                }
            }
        }
        return -1;
    }

    public INode getNodeAt(int rowIndex) {
        List<INode> list = getListNodes();
        if (rowIndex >= 0 && rowIndex < list.size()) {
            return list.get(rowIndex);
        }
        return null;
    }

    @Override
    public int getRowCount() {
        return CollectionUtils.size(getListNodes());
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        // Each value is wrapped with a FOLDER or FILE type so the comparator can keep folders
        // first, and enabled mirrors completeness. A row past the end gives an empty enabled FILE
        // entry; a column without a value for the node falls through to an empty enabled entry.
        List<INode> listNodes = getListNodes();
        INode node = null;
        int type = TableShareCellEntry.FILE;
        if (CollectionUtils.size(listNodes) > rowIndex) {
            node = listNodes.get(rowIndex);
            type = node instanceof IFolder ? TableShareCellEntry.FOLDER : TableShareCellEntry.FILE;
        }

        if (node != null) {
            boolean complete = isNodeComplete(node);
            switch (columnIndex) {
                case ICON_COLUMN:
                    return new TableShareCellEntry<>(type, findNodeIcon(node), complete);
                case NAME_COLUMN:
                    return new TableShareCellEntry<>(type, node.getName(), complete);
                case LAST_UPLOAD_DATE_COLUMN:
                    // The upload date is the file's created date; folders and files without one
                    // get an empty cell.
                    if (node instanceof IFileNode) {
                        Long date = ((IFileNode) node).getCreatedDate();
                        if (date != null) {
                            Date d = new Date(date);
                            return new TableShareCellEntry<>(type, DATE_FORMAT.format(d), complete);
                        }
                    }
                    break;
                case SIZE_COLUMN:
                    // The raw byte count is stored beside the text so sizes sort numerically;
                    // folders use the FolderDTO running total, other node types get an empty cell.
                    if (node instanceof IFileNode) {
                        return new TableShareCellEntry<>(type,
                                FileUtil.bytesToString(((IFileNode) node).getContentLength()), ((IFileNode) node).getContentLength(), complete);
                    } else if (node instanceof FolderDTO) {
                        long currentTotalSize = ((FolderDTO) node).getCurrentTotalSize();
                        return new TableShareCellEntry<>(type, FileUtil.bytesToString(currentTotalSize), currentTotalSize, complete);
                    }
                    break;
                case LAST_MODIFIED_COLUMN:
                    // Files always get a date; a FolderDTO gets one only when its latest
                    // modification is positive, and that cell is enabled even if the folder is
                    // incomplete.
                    if (node instanceof IFileNode) {
                        Date d = new Date(((IFileNode) node).getLastModified());
                        return new TableShareCellEntry<>(type, DATE_FORMAT.format(d), complete);
                    }
                    else if(node instanceof FolderDTO){
                        long lastDate = ((FolderDTO) node).getCurrentLastModified();
                        if(lastDate > 0){
                            Date d = new Date(lastDate);
                            return new TableShareCellEntry<>(type, DATE_FORMAT.format(d), true);
                        }
                    }
                    break;
                case PATH_COLUMN:
                    return new TableShareCellEntry<>(type, getNodePath(node), complete);
                default:
                    return new TableShareCellEntry<>(type, "", complete);
            }
        }
        return new TableShareCellEntry<>(type, "", true);
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        // Only the name column is editable, and only while editingAllowed is set.
        if (editingAllowed) {
            return columnIndex == NAME_COLUMN;
        } else {
            return false;
        }
    }

    public void loadChildrenForNode(INode node) {
        // A different UUID switches the parent and resets to NEW; reloading the same node keeps
        // its state. The node must not be null.
        if (parentNode == null || !node.getUuid().equals(parentNode.getUuid())) {
            parentNode = node;
            setState(STATE.NEW);
        }
        Object children = service.findChildrenAsync(parentNode);
        // A promise defers the refresh to promiseDelegate; any other result means the children are
        // already available.
        if (IPromise.class.isAssignableFrom(children.getClass())) {
            setState(STATE.LOADING);
            ((IPromise) children).then(promiseDelegate);
        } else {
            // Both branches end in LOADED and fire updateTable.
            if (state != STATE.LOADED) {
                setState(STATE.LOADED);
                updateTable();
            } else {
                setState(state);
                updateTable();
            }
        }
    }

    public void reloadTable() {
        loadChildrenForNode(parentNode);
    }

    @Override
    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
        // Unchanged or empty input is ignored, the rest trimmed and whitespace-only input ignored;
        // the handler may adjust the name or return null to reject it. The unchanged check sees
        // untrimmed text, so " a.txt" for a node named a.txt still goes on as "a.txt".
        String newFileName = (String) aValue;
        try {
            INode renamedNode = getListNodes().get(rowIndex);
            if (renamedNode.getName().equals(newFileName) || StringUtils.isEmpty(newFileName)) {
                return;
            }
            String name = newFileName.trim();
            if (name.isEmpty()) {
                return;
            }
            String newName = actionHandler.getValidNodeName(renamedNode, name);
            if (newName != null) {
                renamedNode.setName(newName);
                // The saved node returned by the service drives the parent lookup and refresh; the
                // view update is queued on the event thread to run after the current edit.
                renamedNode = service.saveNode(renamedNode);
                IFolder parent = service.getParent(renamedNode);
                service.refreshNodeAndChildren(renamedNode);
                SwingUtilities.invokeLater(() -> actionHandler.updateViews(parent, false));
            }
        } catch (IndexOutOfBoundsException e) {
            log.warn("Can not select node at index {}/{}", rowIndex, columnIndex, e);
        }
    }

    public void updateTable() {
        // Fires a whole-table change, logging any runtime exception from a listener, then fires a
        // data-changed event anyway, so listeners hear twice.
        TableModelEvent event = new TableModelEvent(this);
        try {
            fireTableChanged(event);
        } catch (RuntimeException e) {
            log.warn("Error during update table in {}", getClass().getSimpleName(), e);
        }
        fireTableDataChanged();
    }

    private String getNodePath(INode node) {
        // Walks parent UUIDs up until the parent is the share, collecting ancestors, then adds the
        // share, reverses and joins each node's string form with a leading slash; the node itself
        // is left out. A file in folder B inside folder A in share S gives "/S/A/B"; shares and
        // nodes without a share give "".
        String path = "";
        IShare rootShare = owner.getService().getShareByNode(node);
        List<INode> pathNodes = new LinkedList<>();
        INode innerNode = node;
        if (!(innerNode instanceof IShare) && rootShare != null) {
            while (!innerNode.getParentUuid().equals(rootShare.getUuid())) {
                innerNode = service.getNodeByUuid(innerNode.getParentUuid());
                pathNodes.add(innerNode);
            }
            pathNodes.add(rootShare);
            Collections.reverse(pathNodes);
            path = pathNodes.stream().map(n -> "/" + n).collect(Collectors.joining());
        }
        return path;
    }

    protected enum STATE {
        NEW, LOADING, LOADED
    }

}
