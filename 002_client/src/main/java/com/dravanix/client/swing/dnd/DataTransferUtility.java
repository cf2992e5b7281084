/*
 * A lazily created single instance holds the copy-or-move flag. Drag sources set it when a gesture
 * starts, and the import code reads it. A static parser also turns a text URI list into files.
 */
package com.dravanix.client.swing.dnd;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.experimental.FieldDefaults;
import lombok.extern.log4j.Log4j2;

/**
 * content for drag and drop and import from clipboard should come from a single place within the application instance !
 *
 */
@Log4j2
@Getter
@FieldDefaults(level=AccessLevel.PRIVATE)
@NoArgsConstructor(access=AccessLevel.PRIVATE)
public class DataTransferUtility {

	static DataTransferUtility storage;

	public static DataTransferUtility getInstance()
	{
		// The first caller creates the instance, with no locking around the check.
		if (storage == null)
			storage = new DataTransferUtility();

		return storage;
	}

	boolean copyItems	= false;

	/**
	 * Returns the previous value. For example, with the flag true, setCopyItems(false) returns
	 * true.
	 */
	public boolean setCopyItems(boolean copy) {
		boolean ret	= copyItems;
		copyItems = copy;
		return ret;
	}

	public static File[] textURIListToFileList(Object data) {
		final String list	= (String) data;

		List<File> fileList	= new ArrayList<File>(1);

		// Splitting on CR and LF alike drops empty lines. Lines starting with # are skipped, and
		// any line that is not a valid file URI is logged and left out, so the result may be
		// empty.
		StringTokenizer st	= new StringTokenizer(list, "\r\n");
		while (st.hasMoreTokens()) {

			final String s	= st.nextToken();
			if (s.startsWith("#")) {
				// the line is a comment
				continue;
			}

			try {
				URI uri	= new URI(s);
				File file = new File(uri);
				fileList.add(file);
			} catch (Exception e) {
				log.error("Can not add {} to {}", s, fileList, e);
			}
		}

		return fileList.toArray(new File[fileList.size()]);
	}
}
