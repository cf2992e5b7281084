/*
 * Keeps a Swing table of local files picked through a file chooser or dropped onto the panel, and
 * shows a summary of their file count and total size. Both entry paths hand a File array to
 * addItems, and doAddItems resolves name clashes against the table model. When two different files
 * share a name, it asks through a modal overwrite dialog. The overwrite answer and the remember
 * flag are fields shared across calls, so a remembered choice applies to every later clash in this
 * panel.
 */
package com.dravanix.client.swing.table.panel;

import com.dravanix.client.ClientContextImpl;
import com.dravanix.client.Messages;
import com.dravanix.client.swing.crossplatform.CrossplatformUtil;
import com.dravanix.client.swing.dialog.ExceptionDialog;
import com.dravanix.client.swing.dialog.OverwriteUploadDialog;
import com.dravanix.client.swing.dnd.DataTransferUtility;
import com.dravanix.client.swing.table.model.FileItemTableModel;
import com.dravanix.info.IFileInfo;
import com.dravanix.util.Assert;
import com.dravanix.util.FileUtil;

import java.awt.Component;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetListener;
import java.io.File;
import java.io.IOException;
import java.util.List;

import lombok.extern.log4j.Log4j2;

@Log4j2
public class FileItemTablePanel extends AbstractItemTablePanel<File> implements DropTargetListener {

	private static final long serialVersionUID = -3150345935038570862L;
	
	/**
	 * Set from the dialog's remember option; nothing here resets it, so once it is true, later
	 * clashes reuse replaceFile without asking again.
	 */
	private boolean rememberDecision;
	private boolean replaceFile;
	
	public FileItemTablePanel(ClientContextImpl context, Component parentComponent) {
		super(context, parentComponent, new FileItemTableModel());
	}
	
	@Override
	protected void doAddItems(File[] items) {
		
		for (int i = 0; i < items.length; i++) {
			
			File file = items[i];
			// Lookup is by file name only, so files with the same name from different folders
			// collide here.
			File existingFile = getTableModel().getItemByProperty(file.getName());
			if (existingFile != null) {
				// entries with the same name that point to the same canonical file are duplicates
				try {
					// Canonical paths resolve links and relative segments, so the same file
					// reached two ways is dropped silently; getCanonicalPath can throw
					// IOException, which is caught below, skips only this item and lets the loop
					// continue.
					if (existingFile.getCanonicalPath().equals(file.getCanonicalPath()) == false) {
						// ask user to overwrite existing file
						if (rememberDecision == false) {
							OverwriteUploadDialog dialog = new OverwriteUploadDialog(existingFile.getName(), false);
							dialog.setModal(true);
							dialog.setVisible(true);
							replaceFile = dialog.isYesClicked();
							rememberDecision = dialog.isRememberAction();
						}
						// When replacement is declined, the new file is discarded and the existing
						// row stays.
						if (replaceFile) {
							getTableModel().removeItem(existingFile);
							addItemAndFireEvent(file);
						}
					}
				} catch (IOException e) {
					ExceptionDialog.showExceptionDialog(e, getClientContext());
				}
			}
			else {
				addItemAndFireEvent(file);
			}
		}
	}

	@Override
	public void drop(DropTargetDropEvent dtde) {
		
		if (isFileTableEnabled() == false) return;
		
		Transferable transferable = dtde.getTransferable();
		DataFlavor[] dataFlavorArray = transferable.getTransferDataFlavors();
		// Flavor for the linux systems
		DataFlavor linuxFileFlavor = null;
		try {
			linuxFileFlavor = new DataFlavor("text/uri-list;class=java.lang.String");
		}
		catch (ClassNotFoundException e) {
			log.error("Exception occurred", e);
		}
		// Flavors are scanned in order and the first branch that adds files returns; a failed
		// URI-list branch only logs, and the loop carries on with the next flavor.
		for (int i = 0; i < dataFlavorArray.length; i++) {
			
			if (dataFlavorArray[i].isFlavorJavaFileListType()) {
				// This type of code gets called when dragging and dropping in windows and mac system
				dtde.acceptDrop(DnDConstants.ACTION_REFERENCE);
				try {
					@SuppressWarnings("unchecked")
					List<File> list = (List<File>) transferable.getTransferData(dataFlavorArray[i]);
					// Copied into an array because addItems takes File[].
					File[] files = new File[list.size()];
					for (int fileIndex = 0; fileIndex < files.length; fileIndex++) {
						files[fileIndex] = list.get(fileIndex);
					}
					addItems(files);
					dtde.dropComplete(true);
					return;
				}
				catch (Exception e) {
					log.error("drag and drop exception, do nothing", e);
					dtde.dropComplete(false);
					return;
				}
			}
			else if (transferable.isDataFlavorSupported(linuxFileFlavor)) {
				// This type of code gets called when dragging and dropping in linux system.
				try {
					dtde.acceptDrop(DnDConstants.ACTION_REFERENCE);
					addItems(DataTransferUtility.textURIListToFileList(transferable.getTransferData(linuxFileFlavor)));
					dtde.dropComplete(true);
					return;
				}
				catch (Exception e) {
					log.warn("Error during textURIListToFileList", e);
				}
			}
		}
	}
	
	@Override
	public File[] getItems() {
		return getTableModel().getItems().toArray(new File[0]);
	}

	@Override
	protected void openItemChooser() {
		File[] fileArray = CrossplatformUtil.getFilesForUpload(this);
		// A null result from the chooser is reported as a file-not-found error; any non-null array
		// goes to addItems.
		if (fileArray == null) {
			showError(this, Messages.LBL_FILE_NOT_FOUND);
		} else {
			addItems(fileArray);
		}
	}

	@Override
	protected void updateInfoLabel() {
		
		int numberOfFiles = getTableModel().getRowCount();
		if (numberOfFiles == 0) {
			getInternalInfoLabel().setText("");
			return;
		}
		
		long totalSize = 0;
		long amountOfFiles = 0;
		
		// The size and file count found under each row's path are summed; a row that fails with
		// IOException is logged and adds nothing, while the other rows still count.
		for (int i = 0; i < numberOfFiles; i++) {
			File file = getTableModel().getItemAt(i);
			Assert.notNull(file, "file from table model must not be undefined");
			try {
				IFileInfo fileInfo = FileUtil.calculateSizeAndFileCount(file.toPath());
				totalSize += fileInfo.getTotalSize();
				amountOfFiles += fileInfo.getFileCount();
			}
			catch (IOException e) {
				log.error("Unable to determine amount of files and their files", e);
			}
		}
		
		String fileStringSuffix = Messages.LBL_FILE;
		// The plural label is used only above one, so 0 and 1 use LBL_FILE; for example, rows
		// holding 3 and 1 files give a total of 4 with LBL_FILES.
		if (amountOfFiles > 1l) {
			fileStringSuffix = Messages.LBL_FILES;
		}
		String totalSizeString = FileUtil.bytesToString(totalSize);
		getInternalInfoLabel().setText(Messages.LBL_TOTAL + " " + amountOfFiles + " " + fileStringSuffix + " / " + totalSizeString);
		
	}
	
}
