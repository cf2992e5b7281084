/*
 * Holds the display state of one transfer's progress bar: the ticket, its Swing components, flags
 * for active, canceled and indeterminate, and a ProgressCalculator. The calculator turns byte
 * counts into percentage, speed and remaining-time text. Byte values live only in the calculator;
 * the current and max value accessors read from it, and setTransferTicket resyncs it from the
 * ticket's planned content length and committed bytes.
 */
package com.dravanix.client.swing.progress;

import com.dravanix.client.Messages;
import com.dravanix.client.swing.util.ProgressCalculator;
import com.dravanix.model.transfer.ITransferTicket;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

public class TransferProgressStatus {

  private ProgressbarPlacingThread placingThread;
  /**
   * Starts true, except for a ticket that already has committed bytes; changed through setActive
   * and toggleActive.
   */
  private boolean active;
  private JProgressBar progressBar;
  private JLabel label;
  private ITransferTicket ticket;
  private ProgressBarMode mode;
  /**
   * The pause and cancel buttons stay null until they are assigned through their setters.
   */
  private JButton buttonPause;
  private JButton buttonCancel;
  private ProgressCalculator progressCalculator;
  private boolean indeterminate;
  private boolean createButtonsEnabled;
  private boolean canceled;

  public TransferProgressStatus(ITransferTicket ticket, ProgressBarMode mode, JProgressBar progressBar, JLabel label,
      boolean createButtonsEnabled) {
    super();

    this.ticket = ticket;
    this.mode = mode;
    this.progressBar = progressBar;
    this.label = label;
    this.active = true;
    this.indeterminate = false;
    this.createButtonsEnabled = createButtonsEnabled;
    this.canceled = false;
    // A ticket with bytes already committed starts inactive.
    if (ticket.getBytesCommitted() > 0) {
      this.active = false;
    }

    buttonPause = null;
    buttonCancel = null;
    progressCalculator = new ProgressCalculator();
    // Seeds the calculator from the ticket, so a ticket with 300 of 1200 bytes committed starts at
    // 300 worked out of 1200 total.
    progressCalculator.setTotalBytes(ticket.getPlannedContentLength());
    progressCalculator.updateWorked(ticket.getBytesCommitted());
  }

  public JButton getButtonCancel() {
    return buttonCancel;
  }

  public JButton getButtonPause() {
    return buttonPause;
  }

  public int getCurrentProgress() {
    return this.progressCalculator.getBytesWorkedPercentage();
  }

  /**
   * Builds the percentage followed, in parentheses, by the speed per LBL_SHORT_SECONDS and the
   * LBL_ESTIMATED remaining time, all taken from the calculator.
   */
  public String getCurrentProgressString() {
    return this.progressCalculator.getBytesWorkedPercentage() + "% (" + this.progressCalculator
        .getBytesPerSecondAsDisplayString() + "/" + Messages.LBL_SHORT_SECONDS + ", " + Messages.LBL_ESTIMATED
        + this.progressCalculator.getTimeRemainingAsDisplayString() + ")";
  }

  public long getCurrentValue() {
    return progressCalculator.getBytesWorked();
  }

  public JLabel getLabel() {
    return label;
  }

  public long getMaxValue() {
    return progressCalculator.getBytesTotal();
  }

  public ProgressBarMode getMode() {
    return mode;
  }

  public ProgressbarPlacingThread getPlacingThread() {
    return this.placingThread;
  }

  public JProgressBar getProgressBar() {
    return progressBar;
  }

  public ProgressCalculator getProgressCalculator() {
    return progressCalculator;
  }

  public ITransferTicket getTicket() {
    return ticket;
  }

  public String getTotalBytesAsDisplayString() {
    return progressCalculator.getBytesTotalAsDisplayString();
  }

  public String getTransferTicketUuid() {
    return ticket.getUuid();
  }

  public String getWorkedAsDisplayString() {
    return progressCalculator.getBytesWorkedAsDisplayString();
  }

  public void increaseCurrentValue(long bytesWorked) {
    progressCalculator.updateWorked(bytesWorked);
  }

  public boolean isActive() {
    return active;
  }

  public boolean isCanceled() {
    return canceled;
  }

  public boolean isCreateButtonsEnabled() {
    return createButtonsEnabled;
  }

  public boolean isIndeterminate() {
    return indeterminate;
  }

  public void pause() {
    progressCalculator.pause();
  }

  public void resume() {
    progressCalculator.resume();
  }

  public void setActive(boolean active) {
    this.active = active;
  }

  public void setButtonCancel(JButton buttonCancel) {
    this.buttonCancel = buttonCancel;
  }

  public void setButtonPause(JButton buttonPause) {
    this.buttonPause = buttonPause;
  }

  public void setCanceled(boolean canceled) {
    this.canceled = canceled;
  }

  public void setCreateButtonsEnabled(boolean createButtonEnabled) {
    this.createButtonsEnabled = createButtonEnabled;
  }

  public void setIndeterminate(boolean indeterminate) {
    // Only a real change is pushed to the bar, and the push is queued on the Swing event thread
    // with invokeLater, because Swing components are to be changed there.
    if (this.indeterminate != indeterminate) {
      this.indeterminate = indeterminate;
      SwingUtilities.invokeLater(() -> getProgressBar().setIndeterminate(indeterminate));
    }
  }

  public void setLabel(JLabel label) {
    this.label = label;
  }

  public void setMaxValue(long maxValue) {
    progressCalculator.setTotalBytes(maxValue);
  }

  public void setMode(ProgressBarMode mode) {
    this.mode = mode;
  }

  public void setPlacingThread(ProgressbarPlacingThread placingThread) {
    this.placingThread = placingThread;
  }

  public void setProgressBar(JProgressBar progressBar) {
    this.progressBar = progressBar;
  }

  /**
   * Without check the calculator is only moved forward: worked 500 and committed 800 resyncs to
   * 800, while worked 900 and committed 800 keeps 900 unless check is true. A changed planned
   * length always resyncs both values.
   */
  public void setTransferTicket(ITransferTicket ticket, boolean check) {
    this.ticket = ticket;

    // update total and committed bytes only if they no longer match
    if (progressCalculator.getBytesTotal() != ticket.getPlannedContentLength()
        || (check && progressCalculator.getBytesWorked() != ticket.getBytesCommitted())
        || progressCalculator
            .getBytesWorked() < ticket.getBytesCommitted()) {
      progressCalculator.setTotalBytes(ticket.getPlannedContentLength());
      progressCalculator.updateWorked(ticket.getBytesCommitted());
    }
  }

  /**
   * Flips only the flag; the buttons and the calculator are not touched.
   */
  public void toggleActive() {
    this.active = !this.active;
  }
}
