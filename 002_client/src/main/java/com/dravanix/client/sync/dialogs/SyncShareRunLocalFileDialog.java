/*
 * Asks whether to use the remote copy of a file or keep the local one, with the HTML-escaped file
 * name in the message. Two radio buttons in one group start unselected. Each selection calls
 * updateActionButton, which enables OK only once either option is chosen, and validateInput
 * rejects the dialog while neither is. downloadRemoteFile then reports whether the remote option
 * was picked.
 */
package com.dravanix.client.sync.dialogs;

import com.dravanix.client.Messages;
import com.dravanix.client.swing.dialog.AbstractBaseDialog;
import com.dravanix.client.swing.util.ShareHelper;

import java.awt.GridBagConstraints;
import java.awt.Insets;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import org.apache.commons.text.StringEscapeUtils;

public class SyncShareRunLocalFileDialog extends AbstractBaseDialog {

  private static final long serialVersionUID = 5133734965195621774L;

  private static final int BODY_TOP_MARGIN = 5;

  private static final int LABEL_HPADDING = 20;

  private String dialogMessage;

  private JRadioButton rbRemoveFile;

  private JRadioButton rbLocalFile;

  public SyncShareRunLocalFileDialog(String filename) {
    // The name is escaped because the label renders HTML; unlike in the download dialog, it is not
    // shortened.
    this.dialogMessage = String.format(Messages.LBL_SYNC_RUN_LOCAL_FILE_DIALOG_MESSAGE, StringEscapeUtils.escapeHtml4(filename));

    pack();
    getDialogPanel().setCreateHeader(true);
    getDialogPanel().setHeaderText(Messages.LBL_SYNC_RUN_LOCAL_FILE_DIALOG_TITLE);
    setShowDialogIcon(false);
    setBounds(100, 100, 710, 320);
    setResizable(false);
  }


  @Override
  public void createDialogBody(JPanel panel) {
    JLabel lblDesc = new JLabel();
    lblDesc.setText("<html>" + this.dialogMessage + "</html>"); //$NON-NLS-1$ //$NON-NLS-2$
    panel.add(lblDesc, ShareHelper.createGridBagConstraints(2, 0, 0, 1.0, 0.0,
        GridBagConstraints.NORTH, new Insets(BODY_TOP_MARGIN, 0, 0, 0)));

    rbRemoveFile = new JRadioButton(Messages.LBL_SYNC_RUN_LOCAL_FILE_DIALOG_OPTION_USE_REMOTE);
    GridBagConstraints gbcOpenPersonal = ShareHelper.createGridBagConstraints(2, 0, 1, 1.0, 0.0,
        GridBagConstraints.NORTH, new Insets(LABEL_HPADDING, 0, 0, 0));
    panel.add(rbRemoveFile, gbcOpenPersonal);
    rbRemoveFile.addKeyListener(getKeyListener());
    // Neither option starts selected, so the user must make an explicit choice before OK becomes
    // usable.
    rbRemoveFile.setSelected(false);
    rbRemoveFile.addActionListener(e -> updateActionButton());

    rbLocalFile = new JRadioButton(Messages.LBL_SYNC_RUN_LOCAL_FILE_DIALOG_OPTION_KEEP_LOCAL);
    GridBagConstraints gbcOpenShared = ShareHelper.createGridBagConstraints(2, 0, 2, 1.0, 0.0,
        GridBagConstraints.NORTH, new Insets(BODY_TOP_MARGIN, 0, 0, 0));
    panel.add(rbLocalFile, gbcOpenShared);
    rbLocalFile.addKeyListener(getKeyListener());
    rbLocalFile.setSelected(false);
    rbLocalFile.addActionListener(e -> updateActionButton());

    // The group makes the two choices exclusive, so once validation has passed, downloadRemoteFile
    // returning false means the local file was chosen.
    ButtonGroup bgOpenOptions = new ButtonGroup();
    bgOpenOptions.add(rbRemoveFile);
    bgOpenOptions.add(rbLocalFile);

    getBtnOkButton().setText(Messages.LBL_SYNC_RUN_LOCAL_FILE_DIALOG_OK);
    getBtnOkButton().setToolTipText(""); //$NON-NLS-1$
    getBtnCancelButton().setText(Messages.LBL_CANCEL);
    getBtnCancelButton().setToolTipText(""); //$NON-NLS-1$
  }

  public boolean downloadRemoteFile() {
    return this.rbRemoveFile.isSelected();
  }


  @Override
  public void updateActionButton() {
    // The base update runs first, so the enabled state set on the next line is the one that
    // stands.
    super.updateActionButton();
    getBtnOkButton().setEnabled(rbRemoveFile.isSelected() || rbLocalFile.isSelected());
  }


  @Override
  public boolean validateInput() {
    // Base checks come first, and a base failure ends validation before the option check runs.
    if (!super.validateInput()) {
      return false;
    }

    // This repeats the check behind the OK button's enabled state, so a route that skips the
    // disabled button still cannot proceed without a choice.
    if (!rbRemoveFile.isSelected() && !rbLocalFile.isSelected()) {
      return false;
    }
    return true;
  }
}
