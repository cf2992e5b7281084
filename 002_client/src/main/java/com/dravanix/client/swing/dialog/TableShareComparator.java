package com.dravanix.client.swing.dialog;

import com.dravanix.client.swing.component.NodeNameComparator;

import java.text.ParseException;
import java.util.Comparator;
import java.util.Date;

/**
 * Folders always sort before files, whatever the column. Entries of the same type are compared by
 * the column's value.
 */
public class TableShareComparator implements Comparator<TableShareCellEntry<Object>> {

	private final int column;
	private final NodeNameComparator comparator;

	TableShareComparator(int column) {
        this.column = column;
        comparator = new NodeNameComparator();
	}

	@Override
	public int compare(TableShareCellEntry<Object> entry1, TableShareCellEntry<Object> entry2) {
		if (entry1.getType() == entry2.getType()) {
			// Column 3 is the size column. Raw byte counts are compared, so 900 B sorts before 1
			// KB.
			if(column == ShareFolderModel.SIZE_COLUMN){
				return Long.valueOf(entry1.getBytes()).compareTo(entry2.getBytes());
			}
			return compareContent(entry1.getContent().toString(), entry2.getContent().toString());
		}
		return entry1.getType() == TableShareCellEntry.FOLDER ? -1 : 1;
	}

	/**
	 * Dates are parsed back from their displayed text with the same DATE_FORMAT. If only the first
	 * value is unparsable, such as an empty cell, it sorts before; if only the second is
	 * unparsable, it sorts after. Two unparsable dates and other columns compare as equal.
	 */
	private int compareContent(String content1, String content2) {
		switch (column) {
			case ShareFolderModel.NAME_COLUMN:
				return comparator.compare(content1, content2);
			case ShareFolderModel.LAST_UPLOAD_DATE_COLUMN:
			case ShareFolderModel.LAST_MODIFIED_COLUMN:
				Date date1, date2;
				try {
					date1 = ShareFolderModel.DATE_FORMAT.parse(content1);
				} catch (ParseException e) {
					try {
						ShareFolderModel.DATE_FORMAT.parse(content2);
					} catch (ParseException e2) {
						return 0;
					}
					return -1;
				}
				try {
					date2 = ShareFolderModel.DATE_FORMAT.parse(content2);
				} catch (ParseException e) {
					return 1;
				}
				return date1.compareTo(date2);
			case ShareFolderModel.SIZE_COLUMN:

			default:
				return 0;

		}

	}
}
