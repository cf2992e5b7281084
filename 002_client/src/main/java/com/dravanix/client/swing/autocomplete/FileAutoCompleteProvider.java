package com.dravanix.client.swing.autocomplete;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * {@link IAutoCompleteProvider} that provides autocompletion for your local file system
 * </p>
 * 
 */
public class FileAutoCompleteProvider extends BaseAutoCompleteProvider {

	@Override
	public String acceptItem(String input, String itemSelected) {
		if(itemSelected == null) return null;
		
		int pos = Math.max(input.lastIndexOf('\\'), input.lastIndexOf('/'));
		if (pos == -1) return null;
		// a slash should always be found for an absolute path
		
		int len = input.length() - pos - 1;
		
		// Returns only the part of the selected name not yet typed, e.g. input "C:/dir/fo" and
		// item "foo.txt" give len 2 and "o.txt".
		return (itemSelected + "").substring(len);
	}

	@Override
	public List<String> findItemsSensitive(String searchString) {
		int pos = Math.max(searchString.lastIndexOf('\\'), searchString.lastIndexOf('/'));
		if (pos == -1) return null;
		// a slash should always be found for an absolute path
		
		String directory = searchString.substring(0, pos + 1);
		// A null prefix, when input ends in a separator, lists every entry. Otherwise matching
		// ignores case.
		String filePrefix = (pos == searchString.length() - 1 ? null : searchString.substring(pos + 1).toLowerCase());
		
		File targetDir = new File(directory);
		String[] files = targetDir.list(new FilenameFilter() {
			@Override
			public boolean accept(File dir, String name) {
				if (filePrefix == null || name.toLowerCase().startsWith(filePrefix)) {
					return true;
				}
				return false;
			}
		});
		// File.list gives null when the path is not a readable directory.
		if (files == null || files.length == 0) {
			return null;
		}
		
		List<String> result = new ArrayList<String>();
		int size = this.maxResults;
		// A maxResults of -1 means no limit.
		if (this.maxResults == -1) size = files.length;
		int i = 0;
		for (String file : files) {
			if (i >= size) break;
			result.add(file);
			i++;
		}
		return result;
	}

}
