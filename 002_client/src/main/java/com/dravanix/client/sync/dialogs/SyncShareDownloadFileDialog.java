/*
 * Asks yes or no about downloading a file, showing its quoted name in an HTML label, with a check
 * box to stop asking again. The constructor builds the message text once. createDialogBody lays
 * out the label and check box and relabels the base dialog's OK and cancel buttons as yes and no.
 * doNotAskAgain reads the check box, so the body must exist first.
 */
package com.dravanix.client.sync.dialogs;

import com.dravanix.client.Messages;
import com.dravanix.client.swing.dialog.AbstractBaseDialog;
import com.dravanix.client.swing.util.ControlIdUtil;
import com.dravanix.client.swing.util.ShareHelper;

import java.awt.GridBagConstraints;
import java.awt.Insets;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.text.StringEscapeUtils;

public class SyncShareDownloadFileDialog extends AbstractBaseDialog {

  private static final long serialVersionUID = -5761098106593512365L;

  private static final int BODY_TOP_MARGIN = 5;

  private static final int LABEL_HPADDING = 50;

  private static final int MAX_FILENAME_LENGTH = 90;

  private String dialogMessage;

  private JCheckBox cbDoNotAskAgain;


  public SyncShareDownloadFileDialog(String filename) {
    // Long names keep their tail. A 100-character name becomes "..." plus its last 90 characters,
    // 93 in all. A null name throws here.
    if (filename.length() > MAX_FILENAME_LENGTH) {
      filename = "..." + StringUtils.right(filename, MAX_FILENAME_LENGTH);
    }

    // The message is rendered as HTML, so without escaping, characters such as < or & in a file
    // name would be read as markup. Escaping after truncation means the cut can never split an
    // entity.
    filename = "\"" + StringEscapeUtils.escapeHtml4(filename) + "\"";

    this.dialogMessage = String.format(Messages.LBL_SYNC_DOWNLOAD_FILE_DIALOG_MESSAGE, filename);

    pack();
    getDialogPanel().setCreateHeader(true);
    getDialogPanel().setHeaderText(Messages.LBL_SYNC_DOWNLOAD_FILE_DIALOG_TITLE);
    setShowDialogIcon(false);
    setBounds(100, 100, 700, 300);
    setResizable(false);
  }

  @Override
  public void createDialogBody(JPanel panel) {
    JLabel lblDesc = new JLabel();
    lblDesc.setName(ControlIdUtil.createControlID("textDesc", this));
    lblDesc.setText("<html>" + this.dialogMessage + "</html>"); //$NON-NLS-1$ //$NON-NLS-2$
    panel.add(lblDesc, ShareHelper.createGridBagConstraints(2, 0, 0, 1.0, 0.0,
        GridBagConstraints.NORTH, new Insets(BODY_TOP_MARGIN, 0, 0, 0)));

    cbDoNotAskAgain = new JCheckBox(Messages.LBL_SYNC_DOWNLOAD_FILE_DIALOG_DO_NOT_SHOW_AGAIN);
    // The top inset of LABEL_HPADDING (50) sets the gap between the message and the check box.
    GridBagConstraints gbcOpenPersonal = ShareHelper.createGridBagConstraints(2, 0, 1, 1.0, 0.0,
        GridBagConstraints.NORTH, new Insets(LABEL_HPADDING, 0, 0, 0));
    panel.add(cbDoNotAskAgain, gbcOpenPersonal);
    cbDoNotAskAgain.addKeyListener(getKeyListener());
    cbDoNotAskAgain.setSelected(false);

    getBtnOkButton().setText(Messages.LBL_YES);
    getBtnOkButton().setToolTipText(""); //$NON-NLS-1$
    getBtnCancelButton().setText(Messages.LBL_NO);
    getBtnCancelButton().setToolTipText(""); //$NON-NLS-1$
  }

  public boolean doNotAskAgain() {
    // Throws if called before createDialogBody has built the check box.
    return cbDoNotAskAgain.isSelected();
  }

}
