/*
 * Waits 700 ms and then asks the action handler to start editing the selected table node, unless
 * terminate was called first.
 */
package com.dravanix.client.swing.dialog;

import com.dravanix.client.swing.handler.UIActionHandler;

import java.util.concurrent.TimeUnit;

import lombok.extern.log4j.Log4j2;

@Log4j2
public class TableEntryRenameThread extends Thread {

	private static final int RENAMING_DELAY = 700;
	private UIActionHandler actionHandler;
	/**
	 * Volatile so a terminate call from another thread is seen before and after the wait.
	 */
	private volatile boolean terminated = false;

	public TableEntryRenameThread(UIActionHandler actionHandler) {
		this.actionHandler = actionHandler;
	}

	public void run() {
		if (terminated) {
			return;
		}
		try {
			TimeUnit.MILLISECONDS.sleep(RENAMING_DELAY);
			if (terminated) {
				return;
			}
			actionHandler.startTableSelectedNodeEditing();
		} catch (InterruptedException e) {
			log.error("Error waiting for renaming thread", e);
		}
	}

	/**
	 * Prevents the pending editing from being started
	 */
	public void terminate() {
		terminated = true;
	}

}
