/*
 * Decides what to do with each conflicting file during upload by asking the user in a modal
 * dialog, and can remember the answer for all later files.
 */
package com.dravanix.client.swing.progress;

import com.dravanix.client.swing.dialog.OverwriteUploadDialog;
import com.dravanix.file.action.IFileAction;
import com.dravanix.file.strategy.IFileExistsStrategy;

/**
 * File exists strategy for the upload. The user approves if a file shall be overwritten or not.
 */
public class UploadFileExistsStrategy implements IFileExistsStrategy {

  private final boolean showCancelUploadOption;
  private IFileAction savedAction;

  public UploadFileExistsStrategy() {
    this(true);
  }

  public UploadFileExistsStrategy(boolean showCancelUploadOption) {
    this.savedAction = null;
    this.showCancelUploadOption = showCancelUploadOption;
  }

  @Override
  public IFileAction getActionForFile(String fullpath, String filename) {
    // Once an answer is remembered it is returned for every later file without showing the dialog
    // again.
    if (savedAction != null) {
      return savedAction;
    }

    OverwriteUploadDialog oud = new OverwriteUploadDialog(filename, showCancelUploadOption);
    oud.setModal(true);
    // setVisible blocks until the modal dialog closes, so the clicked flags read below are final.
    oud.setVisible(true);

    // If the dialog closes without one of the three choices, null is returned; remembering null
    // leaves savedAction null, so the next file asks again.
    IFileAction action = null;
    if (oud.isNoClicked()) {
      action = IFileAction.CANCEL_ACTION;
    } else if (oud.isYesClicked()) {
      action = IFileAction.OVERWRITE_ACTION;
    } else if (oud.isCancelTransferClicked()) {
      action = IFileAction.CANCEL_UPLOAD_ACTION;
    }

    if (oud.isRememberAction()) {
      savedAction = action;
    }

    return action;
  }
}
