package com.dravanix.client.swing.progress;

import com.dravanix.file.action.DefaultFileAction;
import com.dravanix.file.action.IFileAction;
import com.dravanix.file.strategy.IFileExistsStrategy;
import com.dravanix.util.StringUtil;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Default strategy for temporary file downloads.
 * No user input is required.
 *
 */
public class OverwriteTemporaryFileStrategy implements IFileExistsStrategy {

    @Override
    public IFileAction getActionForFile(String targetFolder, String filename) {

        // Only check the target if a target folder is set.
        if(StringUtils.isNotEmpty(targetFolder))
        {
            // Example: folder "/tmp/a.txt" with filename "a.txt" is cut back to "/tmp/" before the
            // file is looked up.
            if(targetFolder.endsWith(filename))
            {
                // If the folder ends with the filename, shorten it to point to the actual folder.
                targetFolder = StringUtil.removeSuffix(targetFolder, filename);
            }

            // Use a different action if the target is not writable.
            if(!FileUtils.getFile(targetFolder, filename).canWrite())
            {
                // Also reached when the file does not exist yet, since File.canWrite is false for
                // missing files.
                return new DefaultFileAction(3);
            }
        }

        return new DefaultFileAction(0);
    }
}
