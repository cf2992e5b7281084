/*
 * Wraps JFileChooser dialogs for picking a download folder, upload files or a sync folder. Both
 * download variants build their chooser in prepareDownloadDialog and read the static
 * defaultDownloadPath, so a folder approved in one dialog is preselected in the next. They are
 * static synchronized, so reads and writes of that field happen under the class lock.
 */
package com.dravanix.client.swing.crossplatform;

import com.dravanix.client.Messages;
import com.dravanix.client.swing.panel.ShareSettingsPanel;

import java.awt.Component;
import java.io.File;
import java.nio.file.Path;

import javax.swing.JFileChooser;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;
import lombok.extern.log4j.Log4j2;

@NoArgsConstructor(access = AccessLevel.PRIVATE)
@Log4j2
public class CrossplatformDialogs {

	private static final String SELECT_DOWNLOAD_FOLDER = Messages.MSG_SELECT_DOWNLOAD_FOLDER;
	private static final String CHOOSE_UPLOAD_FILE = Messages.MSG_SELECT_UPLOAD_FILES;
	/**
	 * Null until a download folder is first approved; after that it overrides whatever folder the
	 * caller suggests.
	 */
	private static String defaultDownloadPath;

	public static synchronized Path showDownloadPathDialogWindows(Component parent, File currentFiles) {

		JFileChooser fileChooser = prepareDownloadDialog(currentFiles);

		// A save dialog is used here, and any approved selection is remembered and returned
		// without a directory check.
		int userAction = fileChooser.showSaveDialog(parent);
		if (userAction == JFileChooser.APPROVE_OPTION) {
			File file = fileChooser.getSelectedFile(); // remember chooser path for the next dialog
			defaultDownloadPath = file.getAbsolutePath();
			return file.toPath();
		}
		return null;
	}

	private static JFileChooser prepareDownloadDialog(File currentFiles) {
		JFileChooser fileChooser = new JFileChooser();
		fileChooser.setDialogTitle(SELECT_DOWNLOAD_FOLDER);
		fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		fileChooser.setAcceptAllFileFilterUsed(true);
		if (defaultDownloadPath != null) {
			// The remembered folder replaces the currentFiles argument, so the caller's suggestion
			// applies only before the first approval.
			currentFiles = new File(defaultDownloadPath);
		}
		fileChooser.setSelectedFile(currentFiles);
		return fileChooser;
	}

	public static synchronized Path showDownloadPathDialogMac(Component parent, File currentFiles) {
		log.info("showing download dialog (mac versions)");

		JFileChooser fileChooser = prepareDownloadDialog(currentFiles);

		// The Mac variant uses an open dialog and accepts a selection only if isDirectory is true.
		// Otherwise it returns null and leaves the remembered folder unchanged.
		int userAction = fileChooser.showOpenDialog(parent);

		File file = null;
		if (userAction == JFileChooser.APPROVE_OPTION) {
			file = fileChooser.getSelectedFile();
		}

		if (null != file && file.isDirectory()) {
			defaultDownloadPath = file.getAbsolutePath();
			return file.toPath();
		} else {
			return null;
		}
	}

	/**
	 * Shows the file chooser for choosing files to upload.
	 */
	public static File[] showUploadDialogWindows(Component parent) {
		JFileChooser fileChooser = new JFileChooser();
		fileChooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
		fileChooser.setMultiSelectionEnabled(true);

		fileChooser.setAcceptAllFileFilterUsed(true);
		fileChooser.setDialogTitle(CHOOSE_UPLOAD_FILE);

		File[] files = null;
		// An approved dialog returns the selected files and a cancel returns an empty array. Any
		// other result, such as an error, returns null, so callers can tell a cancel from a
		// failure.
		int option = fileChooser.showOpenDialog(parent);
		if (option == JFileChooser.APPROVE_OPTION) {
			files = fileChooser.getSelectedFiles();
		} else if (option == JFileChooser.CANCEL_OPTION) {
			files = new File[] {};
		}
		return files;
	}

	public static File showSyncPathDialog(Component parent) {
		JFileChooser fileChooser = new JFileChooser();
		fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		fileChooser.setMultiSelectionEnabled(false);

		fileChooser.setAcceptAllFileFilterUsed(false);
		fileChooser.setDialogTitle(Messages.LBL_SYNC_PATH_CHOOSE_PATH);
		// The panel's current sync path becomes the start folder only when the parent is a
		// ShareSettingsPanel and that path is not empty.
		if (parent instanceof ShareSettingsPanel) {
			ShareSettingsPanel panel = (ShareSettingsPanel) parent;
			String syncPath = panel.getSyncPath();
			if (!syncPath.isEmpty()) {
				fileChooser.setCurrentDirectory(new File(syncPath));
			}
		}
		int option = fileChooser.showOpenDialog(parent);
		if (option == JFileChooser.APPROVE_OPTION) {
			return fileChooser.getSelectedFile();
		}
		return null;
	}

}
