/*
 * Asks the user how to settle a sync conflict for one file, showing its shortened name and its
 * local and remote sizes and modification times, and offering keep local, keep remote or cancel.
 * getResolutionResult and isApplyForAll expose the choice once the dialog has closed. Cancelling
 * by button and cancelling by window close share one confirmation path, which can also stop the
 * sync through the callback. An apply-for-all check box appears only when more conflicts remain.
 */
package com.dravanix.client.sync.dialogs;

import com.dravanix.client.Messages;
import com.dravanix.client.swing.dialog.AbstractBaseDialog;
import com.dravanix.client.swing.dialog.generic.DialogFactory;
import com.dravanix.client.swing.util.ShareHelper;
import com.dravanix.client.sync.util.FileNameShortener;
import com.dravanix.client.sync.workers.ISyncThreadCallback;
import com.dravanix.util.FileUtil;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.apache.commons.lang3.time.FastDateFormat;

public class SyncFileConflictDialog extends AbstractBaseDialog {

  public enum ResolutionResult {
    KEEP_LOCAL_FILE,
    KEEP_REMOTE_FILE,
    CANCEL_SYNCHRONISATION
  }

  private static final long serialVersionUID = -6204637716547765344L;

  private static final FastDateFormat DATE_FORMAT = FastDateFormat.getInstance(Messages.LBL_SYNC_SYNCHRONIZATION_CONFLICT_DATE_FORMAT);

  private static final int MAX_DISPLAY_FILENAME_LENGTH = 95;

  private static final int BODY_TOP_MARGIN = 5;

  private static final int CHECK_BOX_TOP_MARGIN = 10;

  private static final int BUTTON_HPADDING = 5;

  private static final int LABEL_LEFT_MARGIN = 3;

  /**
   * Starts as cancel, so any close that does not go through a keep button reports cancellation.
   */
  private ResolutionResult resolutionResult = ResolutionResult.CANCEL_SYNCHRONISATION;

  private JLabel lblStatus;

  private JButton btnKeepLocal;

  private JButton btnKeepRemote;

  private JButton btnCancel;

  private JCheckBox cbApplyForAll;

  private FileConflictParams params;

  /**
   * When false, cancel and window close dispose at once, with neither a confirmation prompt nor a
   * call to the callback.
   */
  private boolean confirmClosing = true;

  /**
   * Number of conflicts still to come; above zero it adds the apply-for-all check box, whose label
   * shows this count.
   */
  private int remainingConflicts;

  /**
   * May stay null; a confirmed cancel then only closes the dialog and terminates nothing.
   */
  private ISyncThreadCallback callback;

  /**
   * @wbp.parser.constructor
   */
  public SyncFileConflictDialog(Component parentComponent, FileConflictParams params, int remainingConflicts) {
    super(parentComponent);
    this.params = params;
    this.remainingConflicts = remainingConflicts;
    setShowFooterPanel(false);
    // Closing the window must not dispose on its own; the listener added next decides, so a
    // declined confirmation keeps the dialog open.
    setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
    initWindowListener();
    getDialogPanel().setCreateHeader(true);
    setShowDialogIcon(true);
    getDialogPanel().setHeaderText(Messages.LBL_SYNC_SYNCHRONIZATION_CONFLICT_HEADER);
    setBounds(100, 100, 800, 330);
    setResizable(false);
  }

  private void createButtons(JPanel p) {
    this.btnKeepLocal = new JButton(Messages.BTN_SYNC_KEEP_LOCAL);
    this.btnKeepRemote = new JButton(Messages.BTN_SYNC_KEEP_REMOTE);
    this.btnCancel = new JButton(Messages.BTN_SYNC_CANCEL_SYNCHRONIZATION);

    // A blank panel goes ahead of the buttons with weight 1.0 against their 0.1, so the spare
    // width falls to it rather than to the buttons.
    GridBagConstraints gbc = ShareHelper.createGridBagConstraints(1, 0, 0, 1.0, 0, GridBagConstraints.LINE_START);
    JPanel fillPanel = new JPanel();
    p.add(fillPanel, gbc);

    // Keep-local is padded on both sides and keep-remote on its right only, so each gap between
    // neighbouring buttons is one BUTTON_HPADDING (5 px).
    gbc = ShareHelper.createGridBagConstraints(1, 1, 0, 0.1, 0, GridBagConstraints.LINE_END,
        new Insets(0, BUTTON_HPADDING, 0, BUTTON_HPADDING));
    p.add(btnKeepLocal, gbc);

    gbc = ShareHelper.createGridBagConstraints(1, 2, 0, 0.1, 0, GridBagConstraints.LINE_END,
        new Insets(0, 0, 0, BUTTON_HPADDING));
    p.add(btnKeepRemote, gbc);

    gbc = ShareHelper.createGridBagConstraints(1, 3, 0, 0.1, 0, GridBagConstraints.LINE_END,
        new Insets(0, 0, 0, 0));
    p.add(btnCancel, gbc);

    // The keep choices close without confirmation; only cancelling is guarded.
    this.btnKeepLocal.addActionListener(event -> {
      resolutionResult = ResolutionResult.KEEP_LOCAL_FILE;
      dispose();
    });

    this.btnKeepRemote.addActionListener(event -> {
      resolutionResult = ResolutionResult.KEEP_REMOTE_FILE;
      dispose();
    });

    // If the user declines the confirmation, the dialog stays open and the choice is still
    // pending.
    this.btnCancel.addActionListener(event -> {
      if (dialogCloseAllowed()) {
        dispose();
      }
    });
  }

  @Override
  public void createDialogBody(JPanel panel) {
    // body
    lblStatus = new JLabel(Messages.LBL_SYNC_SYNCHRONIZATION_CONFLICT_DESCRIPTION);

    // Only the displayed name is shortened; params keeps the full name.
    JLabel lblDesc2 = new JLabel(String.format(Messages.LBL_SYNC_SYNCHRONIZATION_CONFLICT_DESCRIPTION_FILENAME,
        FileNameShortener.shortenPath(params.getFilename(), MAX_DISPLAY_FILENAME_LENGTH)));

    JLabel lblDesc3 = new JLabel(String.format(Messages.LBL_SYNC_SYNCHRONIZATION_CONFLICT_DESCRIPTION_LOCAL_FILE,
        formatSize(params.getSizeLocal()), formatDate(params.getLastModifiedLocal())));

    JLabel lblDesc4 = new JLabel(String.format(Messages.LBL_SYNC_SYNCHRONIZATION_CONFLICT_DESCRIPTION_REMOTE_FILE,
        formatSize(params.getSizeRemote()), formatDate(params.getLastModifiedRemote())));

    if (remainingConflicts > 0) {
      cbApplyForAll = new JCheckBox(String.format(Messages.LBL_SYNC_SYNCHRONIZATION_CONFLICT_CB_APPLY_FOR_ALL,
          remainingConflicts));
    }

    int gridy = 0;

    GridBagConstraints gbc = ShareHelper.createGridBagConstraints(2, 0, gridy, 1.0, 1.0, GridBagConstraints.NORTH,
        new Insets(BODY_TOP_MARGIN, LABEL_LEFT_MARGIN, 0, 0));
    panel.add(lblStatus, gbc);
    gridy++;

    gbc = ShareHelper.createGridBagConstraints(2, 0, gridy, 1.0, 1.0, GridBagConstraints.NORTH,
        new Insets(BODY_TOP_MARGIN, LABEL_LEFT_MARGIN, 0, 0));
    panel.add(lblDesc2, gbc);
    gridy++;

    gbc = ShareHelper.createGridBagConstraints(2, 0, gridy, 1.0, 1.0, GridBagConstraints.NORTH,
        new Insets(BODY_TOP_MARGIN, LABEL_LEFT_MARGIN, 0, 0));
    panel.add(lblDesc3, gbc);
    gridy++;

    gbc = ShareHelper.createGridBagConstraints(2, 0, gridy, 1.0, 1.0, GridBagConstraints.NORTH,
        new Insets(BODY_TOP_MARGIN, LABEL_LEFT_MARGIN, 0, 0));
    panel.add(lblDesc4, gbc);

    // Example: with remainingConflicts = 3 the check box takes grid row 4 and the button panel row
    // 5; with 0 there is no check box and the buttons take row 4.
    if (remainingConflicts > 0) {
      gridy++;
      gbc = ShareHelper.createGridBagConstraints(2, 0, gridy, 1.0, 1.0, GridBagConstraints.NORTH,
          new Insets(CHECK_BOX_TOP_MARGIN, 0, 0, 0));
      panel.add(cbApplyForAll, gbc);
    }

    gridy++;
    JPanel istButtons = new JPanel(new GridBagLayout());
    panel.add(istButtons, ShareHelper.createGridBagConstraints(1, 0, gridy, 1.0, 1.0, GridBagConstraints.NORTH,
        new Insets(CHECK_BOX_TOP_MARGIN, 0, 0, 0)));

    createButtons(istButtons);
  }

  /**
   * Both the cancel button and the window-close listener call this. With confirmation on, the user
   * is asked; a confirmed answer terminates the callback if one is set and returns true, and the
   * caller then disposes.
   */
  private boolean dialogCloseAllowed() {
    if (confirmClosing) {
      boolean confirmed = false;
      if (DialogFactory.confirmDecision(Messages.MSG_SYNC_CANCEL_SYNCHRONIZATION_TITLE,
          Messages.MSG_SYNC_CANCEL_SYNCHRONIZATION_CONFIRMATION)) {
        confirmed = true;
      }
      if (confirmed && callback != null) {
        callback.terminate();
      }
      return confirmed;
    } else {
      return true;
    }
  }

  /**
   * The timestamp is read as milliseconds since the epoch, as java.util.Date expects;
   * FastDateFormat is thread-safe, so one static instance serves every dialog.
   */
  private String formatDate(long timestamp) {
    Date date = new Date(timestamp);
    return DATE_FORMAT.format(date);
  }

  private String formatSize(long size) {
    return FileUtil.bytesToString(size);
  }

  public ResolutionResult getResolutionResult() {
    return resolutionResult;
  }

  private void initWindowListener() {
    this.addWindowListener(new WindowAdapter() {
      @Override
      public void windowClosing(WindowEvent e) {
        if (dialogCloseAllowed()) {
          dispose();
        }
      }
    });
  }

  /**
   * Returns false when no check box was built: remainingConflicts was zero or less, or the body
   * has not been created yet.
   */
  public boolean isApplyForAll() {
    if (cbApplyForAll != null) {
      return cbApplyForAll.isSelected();
    }
    return false;
  }

  @Override
  public void onContentCreated() {
    super.onContentCreated();
    // Deferring the request to the event thread lets it run after the current event finishes, so
    // initial focus lands on cancel rather than on a keep choice.
    SwingUtilities.invokeLater(() -> {
      btnCancel.requestFocusInWindow();
    });
  }


  /**
   * Must be set before the user cancels, or a confirmed cancel terminates nothing.
   */
  public void setCallback(ISyncThreadCallback callback) {
    this.callback = callback;
  }

  public void setConfirmClosing(boolean confirmClosing) {
    this.confirmClosing = confirmClosing;
  }
}
