package com.dravanix.client.swing.progress;

import com.dravanix.client.Messages;
import com.dravanix.client.swing.panel.IProgressIndicatorPanel;
import com.dravanix.client.swing.util.ProgressCalculator;
import com.dravanix.util.Assert;
import com.dravanix.util.FileNameUtil;

import java.util.Date;

import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

import lombok.Getter;
import lombok.extern.log4j.Log4j2;

import org.apache.commons.lang3.StringUtils;

/**
 * Drives one IProgressIndicatorPanel for an upload, download or other long operation. Public
 * mutators may be called off the Swing thread, so most panel changes are posted with
 * SwingUtilities.invokeLater and run in the order they were posted.
 */
@Log4j2
public class ProgressIndicatorHandler {
    public static final String STATUS_PREPARE_UPLOAD = Messages.MSG_PROGRESSBAR_PREPARE_UPLOAD;
    public static final String STATUS_UPLOAD_STARTED = Messages.MSG_PROGRESSBAR_UPLOAD_STARTED;
    public static final String STATUS_DOWNLOAD_STARTED = Messages.MSG_PROGRESSBAR_DOWNLOAD_STARTED;
    public static final String STATUS_DOWNLOAD_PROCESSING = Messages.MSG_PROGRESSBAR_DOWNLOAD_PROCESSING;
    public static final String STATUS_DOWNLOAD_DECRYPTING = Messages.MSG_PROGRESSBAR_DOWNLOAD_DECRYPTING;
    public static final String STATUS_UPLOADING_FILE = Messages.MSG_PROGRESSBAR_UPLOADING_FILE;
    public static final String STATUS_REGISTERING_FILE = Messages.MSG_PROGRESSBAR_REGISTERING_FILE;
    public static final String STATUS_UPLOAD_CONNECTION_PROBLEMS = Messages.MSG_PROGRESSBAR_UPLOAD_CONNECTION_PROBLEMS;
    public static final String STATUS_UPLOAD_CONNECTION_PROBLEMS_DELAY = Messages.MSG_PROGRESSBAR_UPLOAD_CONNECTION_PROBLEMS_DELAY;
    public static final String STATUS_TRANSFER_PAUSED = Messages.MSG_PROGRESSBAR_TRANSFER_PAUSED;
    public static final String STATUS_CANCELING_UPLOAD = Messages.MSG_PROGRESSBAR_CANCELING_UPLOAD;
    public static final String STATUS_REGISTERING_FILES_FOR_UPLOAD = Messages.MSG_PROGRESSBAR_REGISTERING_FILES_FOR_UPLOAD;

    public static final String STATUS_ACTIVATING_SECUPASS = Messages.LBL_REGISTRATION_DESCRIPTION;
    public static final String STATUS_CHANGING_SECUPASS = Messages.MSG_CHANGE_PASSWORD_IN_PROGRESS;
    public static final String STATUS_PENDING_START = Messages.LBL_REDISTRIBUTION_START;
    public static final String STATUS_PREPARING_USER_INVITATION = Messages.MSG_INVITATION_PROGRESSBAR_PREPARING;
    public static final String STATUS_INVITING_USERS = Messages.MSG_INVITATION_PROGRESSBAR_INVITING;
    public static final String STATUS_DELETING = Messages.LBL_DELETING_IN_PROGRESS;
    public static final String STATUS_COPYING_AND_MOVING = Messages.LBL_COPYMOVE_IN_PROGRESS;
    public static final String STATUS_UPLOAD_PAUSED = Messages.MSG_PROGRESSBAR_UPLOAD_PAUSED;

    /**
     * Milliseconds between full label and text refreshes in updateProgress. Calls that arrive
     * sooner only move the bar.
     */
    private static final int RATE_LIMIT = 300;
    /**
     * Prefix and suffix lengths passed to FileNameUtil.truncate when a file name is shortened for
     * display.
     */
    private static final int MAX_FILENAME_PREFIX_SIZE = 21;
    private static final int MAX_FILENAME_SUFFIX_SIZE = 4;

    @Getter
    private boolean canceled = false;

    @Getter
    private IProgressIndicatorPanel progressIndicatorPanel;

    @Getter
    private String progressIdentifier;

    @Getter
    private ProgressMode mode;

    @Getter
    private ProgressStage stage;

    private ProgressCalculator progressCalculator;

    /**
     * Time of the last full refresh in epoch milliseconds. Zero means no refresh has happened yet.
     */
    private long increasedProgressTimestamp;

    public ProgressIndicatorHandler(IProgressIndicatorPanel progressIndicatorPanel) {
        this.progressIndicatorPanel = progressIndicatorPanel;

        setStage(ProgressStage.UNINITIALIZED);
        this.progressCalculator = new ProgressCalculator();
    }

    /**
     * End progress
     */
    public synchronized void endProgress() {
        setStage(ProgressStage.FINISHED);
    }

    /**
     * For downloads the bar is split: the transfer stage fills 0–90 and the processing stage fills
     * 90–100. For example, 50% worked shows 45 while IN_PROGRESS and 95 while PROCESSING. Other
     * modes use the raw value. The result is capped at 100.
     */
    private int getProgressPercentage() {
        int bytesWorkedPercentage = progressCalculator.getBytesWorkedPercentage();

        if (mode == ProgressMode.DOWNLOAD) {

            if (stage == ProgressStage.IN_PROGRESS) {
                bytesWorkedPercentage = Math.round(0.9f * bytesWorkedPercentage);
            } else if (stage == ProgressStage.PROCESSING) {
                bytesWorkedPercentage = Math.round(0.1f * bytesWorkedPercentage);
                bytesWorkedPercentage += 90;
            }

        }

        return Math.min(bytesWorkedPercentage, 100);
    }

    /**
     * Returns the progress string
     *
     * @return progress string
     */
    private String getProgressString() {
        String progressString = getProgressPercentage() + "%";
        // Speed and remaining time are shown for every upload, but for downloads only during the
        // transfer stage. They are left out while the calculator has no speed string yet.
        if ((mode == ProgressMode.DOWNLOAD && stage == ProgressStage.IN_PROGRESS) || mode == ProgressMode.UPLOAD) {
            if (StringUtils.isNotEmpty(progressCalculator.getBytesPerSecondAsDisplayString())) {
                progressString = progressString + " (" + progressCalculator.getBytesPerSecondAsDisplayString() + "/"
                        + Messages.LBL_SHORT_SECONDS + ", " + Messages.LBL_ESTIMATED
                        + progressCalculator.getTimeRemainingAsDisplayString() + ")";
            }
        }

        return progressString;
    }

    /**
     * Update and increase file loaded
     *
     * @param fileName file name to increase
     */
    public void increaseFileLoaded(String fileName) {
        // Passing 0 skips the byte update but still refreshes the displayed text and percentage.
        progressCalculator.increaseFileLoaded(fileName);
        // ensure that the progress messages are updated
        updateProgress(0);
    }

    /**
     * inits the progressbar state
     *
     * @param indeterminate indicator to set indeterminate state
     */
    private void initProgressBarState(boolean indeterminate) {
        JProgressBar internalProgressBar = progressIndicatorPanel.getInternalProgressBar();
        SwingUtilities.invokeLater(() -> internalProgressBar.setIndeterminate(indeterminate));
    }

    /**
     * Invokes the update of the progress bar
     *
     * @param percentage percentage to use at the progress bar
     */
    private void invokeProgressBarUpdate(int percentage) {
        // The bar only moves forward, so late or out-of-order updates cannot make it jump back. An
        // exact 0 is the one allowed reset. A negative value means "leave the bar as it is" and is
        // used by the label- and text-only updates.
        if (percentage >= 0 && (percentage > progressIndicatorPanel.getProgress() || percentage == 0)) {
            progressIndicatorPanel.setProgress(percentage);
        }

    }

    /**
     * Invokes the update of the progress bar
     *
     * @param label label to show
     * @param text  text to show in the progress bar
     */
    private void invokeProgressLabelUpdate(String label, String text) {
        if (text != null) {
            progressIndicatorPanel.setProgressText(text);
        }
        if (label != null) {
            progressIndicatorPanel.setProgressLabel(label);
        }
    }

    /**
     * Sets the current progress information
     *
     * @param text             The file name for which we count %
     * @param additionalInfo   Additional info for this file
     * @param truncateFileName True if we need to truncate file name
     * @param pattern          The progress message to update
     */
    public synchronized void setCurrentProgressInformation(String text, String additionalInfo, boolean truncateFileName,
                                                           String pattern) {
        // The pattern receives two format arguments: the display name, then the additional info.
        // An empty pattern falls back to the uploading-file message, and null info becomes "".
        String messagePattern = StringUtils.defaultIfEmpty(pattern, STATUS_UPLOADING_FILE);

        String displayName;
        if (truncateFileName) {
            displayName = truncateFileName(text);
        } else {
            displayName = text;
        }
        log.debug("Updating current progress information with using '{}'", displayName);
        updateProgressBar(String.format(messagePattern, displayName, StringUtils.defaultIfEmpty(additionalInfo, "")));
    }

    /**
     * Set a custom label to the progress indicator pane
     *
     * @param label Text string
     */
    public synchronized void setCustomLabel(String label) {
        updateProgressBar(label, -1, null);
    }

    /**
     * Set a custom text to the progress indicator pane
     *
     * @param text Text string
     */
    public synchronized void setCustomText(String text) {
        updateProgressBar(null, -1, text);
    }

    /*
     * Sets the progress stage
     */
    public void setStage(ProgressStage stage) {
        // Repeating the current stage does nothing, so each stage message is posted only once.
        // Stages other than UNINITIALIZED, FINISHED and IN_PROGRESS leave visibility unchanged.
        if (this.stage != stage) {
            if (stage == ProgressStage.UNINITIALIZED || stage == ProgressStage.FINISHED) {
                progressIndicatorPanel.setVisible(false);
            } else if (stage == ProgressStage.IN_PROGRESS) {
                progressIndicatorPanel.setVisible(true);
            }

            if (mode == ProgressMode.DOWNLOAD) {
                if (stage == ProgressStage.PROCESSING) {
                    initProgressBarState(false);
                    updateProgressBar(STATUS_DOWNLOAD_PROCESSING);
                } else if (stage == ProgressStage.DECRYPTING) {
                    updateProgressBar(STATUS_DOWNLOAD_DECRYPTING);
                    initProgressBarState(true);
                } else if (stage == ProgressStage.CANCELED) {
                    // Once set, canceled stays true. No method in this class clears it.
                    canceled = true;
                }

            } else if (mode == ProgressMode.UPLOAD) {
                if (stage == ProgressStage.PREPARING) {
                    updateProgressBar(STATUS_REGISTERING_FILES_FOR_UPLOAD);
                } else if (stage == ProgressStage.CONNECTION_PROBLEMS) {
                    updateProgressBar(STATUS_UPLOAD_CONNECTION_PROBLEMS);
                } else if (stage == ProgressStage.CONNECTION_DELAY) {
                    updateProgressBar(STATUS_UPLOAD_CONNECTION_PROBLEMS_DELAY);
                } else if (stage == ProgressStage.CANCELED) {
                    canceled = true;
                    updateProgressBar(STATUS_CANCELING_UPLOAD);
                } else if (stage == ProgressStage.PAUSED) {
                    updateProgressBar(STATUS_TRANSFER_PAUSED);
                }

            } else if (mode == ProgressMode.ACTIVATE_SECUPASS) {
                if (stage == ProgressStage.IN_PROGRESS) {
                    updateProgressBar(STATUS_ACTIVATING_SECUPASS);
                }
            } else if (mode == ProgressMode.CHANGE_SECUPASS) {
                updateProgressBar(STATUS_CHANGING_SECUPASS);
            } else if (mode == ProgressMode.REDISTRIBUTION) {
                updateProgressBar(STATUS_PENDING_START);
            } else if (mode == ProgressMode.DELETING) {
                if (stage == ProgressStage.IN_PROGRESS) {
                    updateProgressBar(STATUS_DELETING);
                }
            } else if (mode == ProgressMode.COPY_MOVE) {
                if (stage == ProgressStage.IN_PROGRESS) {
                    updateProgressBar(STATUS_COPYING_AND_MOVING);
                }
            }
            // The new stage is stored after the messages are posted. The messages run later on the
            // event thread in any case.
            this.stage = stage;
        }
    }

    /**
     * Starts the progress
     *
     * @param progressIdentifier Progress identifier
     * @param mode               The progress mode
     * @param bytesWorked        The bytes worked
     * @param totalBytes         The total bytes
     * @param indeterminate      Whether progress is indeterminate
     */
    public void startProgress(String progressIdentifier, ProgressMode mode, long bytesWorked, long totalBytes,
                              boolean indeterminate) {
        startProgress(progressIdentifier, mode, bytesWorked, totalBytes, indeterminate, null);
    }

    /**
     * Starts the progress
     *
     * @param progressIdentifier Progress identifier
     * @param mode               The progress mode
     * @param bytesWorked        The bytes worked
     * @param totalBytes         The total bytes
     * @param indeterminate      Whether progress is indeterminate
     * @param uploadPausedTicket Value for the paused upload message, may be null
     */
    public void startProgress(String progressIdentifier, ProgressMode mode, long bytesWorked, long totalBytes,
                              boolean indeterminate, String uploadPausedTicket) {
        // Only UPLOAD and DOWNLOAD are accepted here. Other modes throw before the mode, the stage
        // or the panel are changed.
        Assert.notNullOrEmpty(progressIdentifier, "A valid progress identifier must be given!");
        String statusText;
        String prepareLabel = "";

        this.progressIdentifier = progressIdentifier;

        switch (mode) {
            case UPLOAD:
                // A non-blank paused ticket switches the status to the paused-upload message,
                // formatted with that ticket.
                statusText = uploadPausedTicket != null && !uploadPausedTicket.isBlank() ? String.format(STATUS_UPLOAD_PAUSED, uploadPausedTicket) : STATUS_UPLOAD_STARTED;
                prepareLabel = STATUS_PREPARE_UPLOAD;
                // Loaded files count toward the percentage only for uploads.
                progressCalculator.setIncludeFileLoadingInProgress(true);
                break;
            case DOWNLOAD:
                statusText = STATUS_DOWNLOAD_STARTED;
                progressCalculator.setIncludeFileLoadingInProgress(false);
                break;
            default:
                throw new IllegalArgumentException("Given progress mode '" + mode + "' is not supported!");
        }

        this.mode = mode;

        // prepareLabel is reassigned in the switch, so it cannot be captured by the lambda. This
        // copy can.
        String prepareLabelText = prepareLabel;
        setStage(ProgressStage.IN_PROGRESS);
        // The reset, the totals and the first percentage all run together on the event thread.
        // Totals must be set before updateProgress so the percentage is computed against the new
        // size.
        SwingUtilities.invokeLater(() -> {
            progressIndicatorPanel.setProgress(0);
            progressIndicatorPanel.setProgressText("");

            progressIndicatorPanel.setProgressLabel(prepareLabelText);

            updateProgressTotal(totalBytes);
            updateProgress(bytesWorked);

            // updateProgress may already have posted a switch to determinate. This call is posted
            // after it, so the requested indeterminate state wins.
            initProgressBarState(indeterminate);

            updateProgressBar(statusText, getProgressPercentage(), null);
        });
    }

    /**
     * Start the progress
     *
     * @param mode          progress mode
     * @param indeterminate or not
     */
    public void startProgress(ProgressMode mode, boolean indeterminate) {
        // Unlike the other overloads, this one writes to the panel directly on the calling thread.
        // It accepts any mode and leaves the byte calculator untouched.
        progressIndicatorPanel.setProgress(0);
        progressIndicatorPanel.setProgressText("");
        progressIndicatorPanel.setProgressLabel("");

        this.mode = mode;

        setStage(ProgressStage.IN_PROGRESS);
        initProgressBarState(indeterminate);
    }

    /**
     * Truncate the file name for display
     *
     * @param fileName The file name to truncate
     * @return Returns a display string of the truncated file name
     */
    private String truncateFileName(String fileName) {
        String result = fileName;

        try {
            result = FileNameUtil.truncate(fileName, MAX_FILENAME_PREFIX_SIZE, MAX_FILENAME_SUFFIX_SIZE);
        } catch (Exception e) {
            // If truncation fails, the full name is shown instead.
            log.error("Can not truncate filename '{}'", fileName, e);
        }

        return result;
    }

    /**
     * Update the amount of files to load
     *
     * @param amount The amount of files to load
     */
    public void updateAmountOfFilesToLoad(int amount) {
        progressCalculator.setMaxAmountOfFilesToLoad(amount);
    }

    /**
     * Update only the value of the progress bar
     *
     * @param percentage Progress in %
     */
    private synchronized void updateOnlyProgressBar(int percentage) {
        SwingUtilities.invokeLater(() -> invokeProgressBarUpdate(percentage));
    }

    /**
     * Update the progress
     *
     * @param bytesWorked worked bytes
     */
    public synchronized void updateProgress(long bytesWorked) {
        // Any byte progress ends an indeterminate phase.
        if (progressIndicatorPanel.getInternalProgressBar().isIndeterminate()) {
            initProgressBarState(false);
        }

        // Zero or negative values do not update the calculator. They only trigger a refresh.
        if (bytesWorked > 0) {
            progressCalculator.updateWorked(bytesWorked);
        }

        long time = new Date().getTime();

        boolean useLimit = false;
        // limit progessbar update to every 300ms max. // not for last update
        if (increasedProgressTimestamp == 0) {
            increasedProgressTimestamp = time;
        } else if (time - increasedProgressTimestamp < RATE_LIMIT) {
            useLimit = true;
        } else {
            increasedProgressTimestamp = time;
        }

        // if it comes here, check for 100%
        if (useLimit && getProgressPercentage() != 100) {
            updateOnlyProgressBar(getProgressPercentage());
        } else {
            updateProgressBar(getProgressPercentage(), getProgressString());
        }
    }

    /**
     * Updates the progress bar text with the given text and also
     *
     * @param percentage progress to set
     * @param label      label for the progress label
     * @param text       text for the progress (mostly percentage value)
     */
    private synchronized void updateProgressBar(String label, int percentage, String text) {
        SwingUtilities.invokeLater(() -> {

            invokeProgressBarUpdate(percentage);
            invokeProgressLabelUpdate(label, text);
        });


    }

    /**
     * Updates the progress bar text with the given text and also
     *
     * @param percentage progress to set
     * @param text       text for the progress label
     */
    private synchronized void updateProgressBar(int percentage, String text) {
        updateProgressBar(null, percentage, text);
    }

    /**
     * Updates the progress label with the given text
     *
     * @param text nice formated text
     */
    private synchronized void updateProgressBar(String text) {
        // Label-only update. The -1 keeps the bar value and null keeps the text.
        updateProgressBar(text, -1, null);
    }

    /**
     * Update the progress total
     *
     * @param totalBytes total bytes
     */
    public synchronized void updateProgressTotal(long totalBytes) {
        progressCalculator.setTotalBytes(totalBytes);
    }

    public enum ProgressMode {
        DOWNLOAD, UPLOAD, ACTIVATE_SECUPASS, CHANGE_SECUPASS, REDISTRIBUTION, SHARE_TRANSFER, SHARE_INVITATION, SHARE_REMOVAL, SHARE_CREATION, DELETING, COPY_MOVE;
    }

    public enum ProgressStage {
        UNINITIALIZED, PREPARING, IN_PROGRESS, CONNECTION_PROBLEMS, CONNECTION_DELAY, PAUSED, CANCELED, PROCESSING, DECRYPTING, FINISHED;
    }

}
