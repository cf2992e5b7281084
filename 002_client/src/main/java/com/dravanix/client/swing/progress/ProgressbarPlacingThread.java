/*
 * Waits about two seconds on its own thread, then, unless terminated, hands the transfer status to
 * the manager's add callback and deregisters itself from the manager.
 */
package com.dravanix.client.swing.progress;

import java.util.concurrent.TimeUnit;

import lombok.extern.log4j.Log4j2;

@Log4j2
public class ProgressbarPlacingThread extends Thread {
    public static final int PROGRESSBAR_PLACING_DELAY = 2000;

    private ProgressBarManager progressBarManager;
    private TransferProgressStatus transferProgressStatus;

    private boolean terminated = false;

    public ProgressbarPlacingThread(ProgressBarManager progressBarManager, TransferProgressStatus transferProgressStatus) {
        this.progressBarManager = progressBarManager;
        this.transferProgressStatus = transferProgressStatus;
    }

    /**
     * Override of Thread.run() method
     */
    @Override
    public void run() {
        try {
            // Sleeping in 100 ms slices, 20 of them for the 2000 ms delay, lets the terminated
            // flag end the wait within one slice.
            int fragmentDelay = 100;
            int sleepTime = 0;
            while (sleepTime < PROGRESSBAR_PLACING_DELAY && !terminated) {
                TimeUnit.MILLISECONDS.sleep(fragmentDelay);
                sleepTime += fragmentDelay;
            }

        } catch (InterruptedException e) {
            log.warn("Progress placing sleep issue", e);
            // An interrupt ends the thread here, skipping both the callback and the removal below.
            return;
        }

        if (null != progressBarManager) {
            if (!terminated) {
                progressBarManager.progressbarAddCallback(transferProgressStatus);
            }

            // Removal runs even when terminated is set, so a stopped thread still deregisters.
            progressBarManager.removePlacingThread(this);
        }

    }
}
