package com.dravanix.client.swing.util;

import com.dravanix.util.FileUtil;

import java.util.LinkedList;
import java.util.List;

import lombok.Getter;
import lombok.extern.log4j.Log4j2;

/*
 * Class to manage and calculate the progress of a progress bar.
 */
@Log4j2
public class ProgressCalculator {

	@Getter
	private long bytesTotal;

	@Getter
	private String bytesTotalAsDisplayString;

	@Getter
	private long bytesWorked;
	
	@Getter
	private int bytesWorkedPercentage;
	
	@Getter
	private String bytesWorkedAsDisplayString;

	@Getter
	private long bytesPerSecond;
	
	private String bytesPerSecondAsDisplayString;

	@Getter
	private boolean throwExceptionOnByteUpdateExceed;

	private long startTime;

	private List<String> commitedFiles;

	private int maxAmountOfFilesToUpload;

	private boolean includeFileLoadingInProgress = false;

	@Getter
	private long spentBeforePaused;

	@Getter
	private boolean paused;
	
	@Getter
	private String timeRemainingAsDisplayString = "";

	public ProgressCalculator() {
		this.commitedFiles = new LinkedList<String>();
		this.spentBeforePaused = 0;
		this.bytesTotalAsDisplayString = "";
		this.bytesWorkedAsDisplayString = "0";
		this.bytesPerSecondAsDisplayString = "";
		initTimer();
	}

	public String getBytesPerSecondAsDisplayString() {
		return bytesPerSecondAsDisplayString;
	}

	/**
	 * Elapsed working time in ms: the time banked by earlier pauses, plus the time since the last
	 * start while running. While paused, only the banked time counts.
	 */
	private long getPastTime() {
		long spent = spentBeforePaused;
		if (!paused) {
			spent += System.currentTimeMillis() - startTime;
			// defend against div by zero if workDone updated too quickly
			if (spent == 0) {
				spent = 1;
			}
		}
		return spent;
	}

	/**
	 * Each file name counts once, and a repeated name only refreshes the percentage. reset()
	 * leaves this list untouched.
	 */
	public void increaseFileLoaded(String filename) {
		if (!commitedFiles.contains(filename)) {
			commitedFiles.add(filename);
		}
		updatePercentage();
	}

	public void initTimer() {
		this.startTime = System.currentTimeMillis();
		log.debug("Initialized progress calculator to start time {}", this.startTime);
	}

	public void setThrowExceptionOnByteUpdateExceed(boolean throwExceptionOnByteUpdateExceed) {
		this.throwExceptionOnByteUpdateExceed = throwExceptionOnByteUpdateExceed;
	}

	/**
	 * Banks the time since the last start. A second pause before resume changes nothing.
	 */
	public void pause() {
		if (!paused) {
			this.paused = true;
			spentBeforePaused += (System.currentTimeMillis() - startTime);
		}
	}

	/**
	 * Clears the worked values and restarts the clock. The total, the banked pause time, the
	 * committed files and the display strings are kept.
	 */
	public void reset() {
		initTimer();
		bytesWorked = 0;
		bytesPerSecond = 0;
		bytesWorkedPercentage = 0;
		log.info("Reset progress calculator");
	}
	
	/**
	 * Restarting the clock keeps the paused interval out of the elapsed time.
	 */
	public void resume() {
		if (paused) {
			this.paused = false;
			initTimer();
		}
	}

	public void setIncludeFileLoadingInProgress(boolean includeFileLoadingInProgress) {
		this.includeFileLoadingInProgress = includeFileLoadingInProgress;
		updatePercentage();
	}

	public void setMaxAmountOfFilesToLoad(int maxAmountOfFilesToUpload) {
		this.maxAmountOfFilesToUpload = maxAmountOfFilesToUpload;
		updatePercentage();
	}

	/**
	 * Sets the total amount of bytes.
	 * Resets the worked values and timers.
	 * @param bytes Amount of bytes in total from the transfer.
	 */
	public void setTotalBytes(long bytes) {
		reset();
		this.bytesTotal = bytes;
		this.bytesTotalAsDisplayString = FileUtil.bytesToString(this.bytesTotal);
	}

	/**
	 * Updates the progress with the given bytes. If the bytes parameter is zero
	 * or lower no progress update will be performed.
	 * 
	 * @param bytes Number of bytes worked, either added or set explicitly
	 * @param add Whether the bytes are added to the current number of bytes worked
	 */
	public void setWorked(long bytes, boolean add) {
		// Non-positive values are ignored, so setWorked(0, false) cannot rewind progress; use
		// reset() for that. This also keeps bytesWorked positive for the division in
		// updateTimeRemaining.
		if (bytes <= 0) {
			return;
		}
		updateBytesWorked(bytes, add);
		updateBytesPerSecond();
		updateTimeRemaining();
	}

	private void updateBytesPerSecond() {	
		long spentTime = getPastTime();
		// Integer division gives bytes per ms, truncated before scaling. For example, 1500 bytes
		// in 1000 ms gives 1 * 1000 = 1000 bytes/s.
		bytesPerSecond = (bytesWorked / spentTime) * 1000;
		bytesPerSecondAsDisplayString = FileUtil.bytesToString(bytesPerSecond);
	}

	private void updateBytesWorked(long bytes, boolean add) {
		if (add) {
			this.bytesWorked += bytes;
		} else {
			this.bytesWorked = bytes;
		}
		// Exceeding the total either throws or only logs. When it only logs, the value is kept, so
		// the percentage can pass 100.
		if (this.bytesWorked > this.bytesTotal) {
			String msg = "Too many worked updates: Bytes worked [" + FileUtil.bytesToString(bytesWorked) + "] "
					+ "greater than total bytes [" + FileUtil.bytesToString(bytesTotal) + "]!";
			if (throwExceptionOnByteUpdateExceed) {
				throw new IllegalStateException(msg);
			} else {
				log.warn("Too many worked bytes, but exception is ignored: {}", msg);				
			}
		}
		this.bytesWorkedAsDisplayString = FileUtil.bytesToString(bytesWorked);
		updatePercentage();
	}
	
	private void updatePercentage() {
		if (!includeFileLoadingInProgress || commitedFiles == null) {
			// Percentage of bytes only. With bytesTotal 0, the float division gives NaN when no
			// work is done (rounds to 0) and Infinity otherwise (rounds to Integer.MAX_VALUE).
			this.bytesWorkedPercentage = Math.round(((float)bytesWorked / bytesTotal) * 100);
		} else {
			// Each file weighs like one byte. For example, 2 of 4 files plus 500 of 1000 bytes
			// gives 502 / 1004 = 50%.
			this.bytesWorkedPercentage = Math.round((
					((float)commitedFiles.size() + bytesWorked) /
					((float)maxAmountOfFilesToUpload + bytesTotal)
				) * 100);
		}
		log.debug("Updated progress calculator to {}% bytes ({}/{})",bytesWorkedPercentage,bytesWorked,bytesTotal);
	}

	private void updateTimeRemaining() {
		long pastTime = getPastTime();
		// Scales the elapsed time to the whole transfer and subtracts the time already spent. For
		// example, total 1000, worked 250 and 2000 ms spent gives 8000 - 2000 + 1000 = 7000 ms.
		long ms = (bytesTotal * pastTime) / bytesWorked - pastTime + 1000;  // +1000 => round up
		timeRemainingAsDisplayString = PrettyDateTimeUtil.getPrettyTime(ms);
	}


	/**
	 * Updates the progress by the given bytes. If the bytes parameter is zero
	 * or lower no progress update will be performed.
	 * 
	 * @param bytes Amount value to add to the current number of bytes worked
	 */  
	public void updateWorked(long bytes) {
		setWorked(bytes, true);
	}
}
