/*
 * Decides what to do when a downloaded file already exists, by showing a modal overwrite dialog
 * for the given filename. No maps to cancel and yes maps to overwrite. If the user ticks the
 * remember option, that answer is cached in savedAction and returned for every later file without
 * asking again.
 */
package com.dravanix.client.swing.progress;

import com.dravanix.client.swing.dialog.OverwriteDownloadDialog;
import com.dravanix.file.action.IFileAction;
import com.dravanix.file.strategy.IFileExistsStrategy;

public class DownloadFileExistsStrategy implements IFileExistsStrategy {

    private final boolean showCancelDownloadOption;

    private IFileAction savedAction = null;

    public DownloadFileExistsStrategy()
    {
        super();

        this.showCancelDownloadOption = false;
    }

    @Override
    public IFileAction getActionForFile(String directory, String filename) {

        if(savedAction != null)
        {
            return savedAction;
        }

        // Prompt the user if the file should be overwritten or not.
        OverwriteDownloadDialog downloadDialog = new OverwriteDownloadDialog(filename, showCancelDownloadOption);

        downloadDialog.setModal(true);
        downloadDialog.setVisible(true);

        IFileAction selectedAction = null;

        // If the dialog closes without yes or no, null is returned. A remembered null is not
        // reused, because the cache check above only accepts non-null.
        if(downloadDialog.isNoClicked())
        {
            selectedAction = IFileAction.CANCEL_ACTION;
        }
        else if(downloadDialog.isYesClicked())
        {
            selectedAction = IFileAction.OVERWRITE_ACTION;
        }

        if(downloadDialog.isRememberAction())
        {
            savedAction = selectedAction;
        }

        return selectedAction;
    }
}
