/*
 * Shows local files as table rows with three columns: the platform file-system view's icon, the
 * file name, and a size computed from the file's path. Rows are read through the base model's item
 * list. Name lookups scan those rows in order.
 */
package com.dravanix.client.swing.table.model;

import com.dravanix.client.Messages;
import com.dravanix.util.Assert;
import com.dravanix.util.FileUtil;

import java.io.File;
import java.io.IOException;

import javax.swing.filechooser.FileSystemView;

import lombok.extern.log4j.Log4j2;

/**
 * File object based table model.
 */
@Log4j2
public class FileItemTableModel extends AbstractItemTableModel<File> {
    private static final long serialVersionUID = -3667846592453350342L;

    /**
     * Obtained once in the constructor and reused for every icon request in column 0.
     */
    private FileSystemView fsView;

    public FileItemTableModel() {
        fsView = FileSystemView.getFileSystemView();
    }

    @Override
    public File getItemByProperty(final Object property) {
        Assert.notNull(property, "Property must be given!");
        // Only String properties can match; any other type falls through to null. The scan returns
        // the first row whose name is equal, so later rows with the same name are never returned.
        if (String.class.isAssignableFrom(property.getClass())) {
            String name = (String) property;
            for (int i = 0; i < getRowCount(); i++) {
                File fileAt = getItemAt(i);
                if (name.equals(fileAt.getName())) {
                    return fileAt;
                }
            }

        }

        return null;
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        File fileAt = getItemAt(rowIndex);

        Object result = null;
        if (fileAt != null) {
            switch (columnIndex) {
            case 0:
                result = fsView.getSystemIcon(fileAt);
                break;
            case 1:
                result = fileAt.getName();
                break;
            case 2:
                try {
                    // The size is recomputed on every call, so each repaint of this cell works it
                    // out again.
                    result = Long.valueOf(FileUtil.calculateSize(fileAt.toPath()));
                } catch (IOException e) {
                    log.error("can not calculate size for file {}", fileAt.getAbsolutePath(), e);
                    // A failed size calculation shows 0 instead of letting the exception break
                    // rendering.
                    result = Long.valueOf(0L);
                }
                break;
            // Column indices above 2 leave the result null, as does a row index outside the list,
            // since getItemAt then returns null.
            default:

            }
        }

        return result;
    }

    @Override
    public String[] initializeColumns() {
        // The blank first header belongs to the icon column; these three entries set
        // getColumnCount, which has to agree with the cases in getValueAt.
        return new String[] {"", Messages.COL_FILENAME, Messages.COL_FILESIZE};
    }
}
