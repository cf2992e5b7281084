/*
 * The two transfer directions a progress bar can stand for: upload or download.
 */
package com.dravanix.client.swing.progress;

public enum ProgressBarMode {

	UPLOAD,
	DOWNLOAD;
	
}
