/*
 * Shows and saves two share settings through an IConfigManager: the synchronization folder and
 * whether folder metadata is loaded. The constructor reads both values once, using a DRAVANIX
 * folder in the user's home when no path is stored. createBodyContent builds a path field, a
 * chooser button and a checkbox from those values. Edits stay only in the widgets until
 * updateShareSettings turns the field text into a folder, creates it if missing, saves it, asks
 * the workspace resolver to move from the old to the new location, and then saves the checkbox.
 * createBodyContent must run before updateShareSettings, because updateShareSettings reads the
 * widgets that createBodyContent creates.
 */
package com.dravanix.client.swing.panel;

import com.dravanix.client.Messages;
import com.dravanix.client.swing.crossplatform.CrossplatformDialogs;
import com.dravanix.client.swing.dialog.DisplayMessagesDialog;
import com.dravanix.client.swing.dialog.generic.MessageDialogType;
import com.dravanix.client.swing.util.ControlIdUtil;
import com.dravanix.client.swing.util.ShareHelper;
import com.dravanix.client.sync.workspace.IShareWorkspaceResolver;
import com.dravanix.client.sync.workspace.ShareWorkspaceResolverImpl;
import com.dravanix.config.manager.IConfigManager;
import com.dravanix.util.Assert;
import com.dravanix.util.HomeFolderUtil;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JTextPane;

import lombok.Getter;
import lombok.Setter;
import lombok.extern.log4j.Log4j2;

import org.apache.commons.lang3.BooleanUtils;

@Log4j2
public class ShareSettingsPanel extends AbstractHeadAndBodyPanel {

	/**
	 * Full folder path, including the DRAVANIX element. updateShareSettings compares the field
	 * text with it to decide whether the text is an unchanged full path or a new parent folder.
	 */
	private @Getter @Setter String syncPath;
	private @Getter @Setter boolean showFolderMetadata;

	private IShareWorkspaceResolver workspaceResolver;

	private JTextField textSyncPathChoosePath;
	private JCheckBox showFolderMetadataCheckbox;


	/**
	 * The values are read only here. Config changes made elsewhere later are not shown unless a
	 * new panel is built.
	 */
	public ShareSettingsPanel(IConfigManager configManager) {
		this.syncPath = getSyncPathFromConfig(configManager);
		this.showFolderMetadata = getShowFolderMetadataFromConfig(configManager);
		this.workspaceResolver = new ShareWorkspaceResolverImpl(configManager);
	}

	@Override
	void createBodyContent(JPanel panelBody) {
		panelBody.setLayout(new GridBagLayout());
		panelBody.setName(ControlIdUtil.createControlID("PanelBody", this.getClass()));

		JTextPane lblDescriptionSyncPath = new JTextPane();
		lblDescriptionSyncPath.setText(Messages.LBL_SYNC_PATH_DESCRIPTION);
		lblDescriptionSyncPath.setEditable(false);
		lblDescriptionSyncPath.setOpaque(false);
		lblDescriptionSyncPath.setFocusable(false);
		lblDescriptionSyncPath.setName(ControlIdUtil.createControlID("LabelSyncPathDescription", this));

		// gridwidth is set after the helper call, so this span of two columns replaces whatever
		// width the helper set.
		GridBagConstraints cLabelSyncPathDescription = ShareHelper.createGridBagConstraints(2, 0, 0, 1.0, 0.2, 256);
		cLabelSyncPathDescription.gridwidth = 2;
		panelBody.add(lblDescriptionSyncPath, cLabelSyncPathDescription);

		// Textfield to display sync path
		textSyncPathChoosePath = new JTextField();
		textSyncPathChoosePath.setName(ControlIdUtil.createControlID("LabelSyncPathChoosePath", this));

		GridBagConstraints cChoosePathPanel = ShareHelper.createGridBagConstraints(2, 0, 1, 100d, 1.0d,
				256);
		panelBody.add(textSyncPathChoosePath, cChoosePathPanel);

		// Button to open dialog
		JButton btnDialogSyncPath = new JButton(Messages.LBL_SYNC_PATH_CHOOSE_PATH);
		// Choosing a folder only fills the text field. Nothing is saved until updateShareSettings
		// runs.
		btnDialogSyncPath.addActionListener(e -> openExplorer());

		GridBagConstraints cDialogSyncPath = ShareHelper.createGridBagConstraints(17, 1, 1, 1.0,
				1.0, 256);
		panelBody.add(btnDialogSyncPath, cDialogSyncPath);

		// Seeding the field with the stored full path makes an untouched field equal
		// getSyncPath(), so saving does not append DRAVANIX a second time.
		textSyncPathChoosePath.setText(getSyncPath());

		JTextPane lblDescriptionShowFolderMetadata = new JTextPane();
		lblDescriptionShowFolderMetadata.setText(Messages.LBL_SHOW_FOLDER_METADATA_DESCRIPTION);
		lblDescriptionShowFolderMetadata.setEditable(false);
		lblDescriptionShowFolderMetadata.setOpaque(false);
		lblDescriptionShowFolderMetadata.setFocusable(false);
		lblDescriptionShowFolderMetadata.setName(ControlIdUtil.createControlID("showFolderMetadataDescription", this));

		// The top inset of 20 separates the metadata section from the path controls above it.
		GridBagConstraints cLabelFolderMetadataSettings = ShareHelper.createGridBagConstraints(2, 0, 2, 1.0, 0.2, 256);
		cLabelFolderMetadataSettings.insets = new Insets(20,0,0,0);
		cLabelFolderMetadataSettings.gridwidth = 2;
		panelBody.add(lblDescriptionShowFolderMetadata, cLabelFolderMetadataSettings);

		showFolderMetadataCheckbox = new JCheckBox();
		showFolderMetadataCheckbox.setName(ControlIdUtil.createControlID("checkboxShowFolderMetadata", this));
		showFolderMetadataCheckbox.setText(Messages.LBL_SHOW_FOLDER_METADATA);
		showFolderMetadataCheckbox.setSelected(showFolderMetadata);
		GridBagConstraints cCheckboxShowFolderMetadata = ShareHelper.createGridBagConstraints(2, 0, 3, 100.0, 100.0, 256);

		panelBody.add(showFolderMetadataCheckbox, cCheckboxShowFolderMetadata);
	}

	@Override
	void createHeadContent(JPanel panelHead) {
		// no head content
	}

	private boolean getShowFolderMetadataFromConfig(IConfigManager configManager) {
		// BooleanUtils.toBoolean turns a null result into false, so an unset value leaves the
		// checkbox unchecked.
		return BooleanUtils.toBoolean(configManager.findValueBoolean("dravanix.shares.load.folder.metadata"));
	}

	private String getSyncPathFromConfig(IConfigManager configManager) {
		// default: "DRAVANIX" folder inside the user's home folder
		String defaultSyncPath = new File(HomeFolderUtil.getInstance().getUserHome(), "DRAVANIX").getPath();

		// A null manager skips the config lookup and gives the default at once.
		if (configManager == null) {
			return defaultSyncPath;
		}

		String syncPath = configManager.findValueString("dravanix.client.sync.settings");
		// A stored value that is null or empty is treated as unset. For example, with home /home/u
		// the result is /home/u/DRAVANIX.
		if (syncPath == null || syncPath.isEmpty()) {
			syncPath = defaultSyncPath;
		}

		return syncPath;
	}

	private void openExplorer() {
		File file = CrossplatformDialogs.showSyncPathDialog(this);
		// A null result from the dialog leaves the field text as it was.
		if (file != null) {
			String fileAbsolutePath = file.getPath();
			textSyncPathChoosePath.setText(fileAbsolutePath);
		}
	}

	/**
	 * Returns true after the path, the workspace move and the checkbox value have been handled. It
	 * returns false after logging and showing an error when an IOException is caught.
	 */
	public boolean updateShareSettings(IConfigManager configManager) {
		Assert.notNull(configManager, "ConfigManager must not be null.");

		String oldSyncPath = getSyncPath();
		String newSyncPath = textSyncPathChoosePath.getText();
		File fsSyncPath;

		// Example with the stored path /home/u/DRAVANIX: an empty field gives <home>/DRAVANIX, unchanged
		// text keeps /home/u/DRAVANIX, and /data gives /data/DRAVANIX.
		if (newSyncPath.isEmpty()) {
			// set default sync path
			fsSyncPath = new File(HomeFolderUtil.getInstance().getUserHome(), "DRAVANIX");
		} else {
			// This is an exact string comparison. Stored /home/u/DRAVANIX against the text
			// /home/u/DRAVANIX/ counts as changed and gives /home/u/DRAVANIX/DRAVANIX.
			if (oldSyncPath.equals(newSyncPath)) {
				// path unchanged, the DRAVANIX folder is already part of it
				fsSyncPath = new File(oldSyncPath);
			} else {
				fsSyncPath = new File(newSyncPath, "DRAVANIX");
			}
		}

		try {
			// A path that already exists is used as it is.
			if (!fsSyncPath.exists()) {
				// Files.createDirectory creates only the last path element. A missing parent
				// throws an IOException, and then nothing below is saved, including the checkbox
				// setting; the user is told and the settings dialog stays open.
				Files.createDirectory(fsSyncPath.toPath());
			}

			// The field is updated before saving so that getSyncPath() on the next two lines
			// returns the new path. oldSyncPath was captured before this point, so the resolver
			// receives the old path and then the new one.
			setSyncPath(fsSyncPath.getPath());
			configManager.saveValue("dravanix.client.sync.settings", getSyncPath());
			workspaceResolver.moveWorkSpaceLocation(oldSyncPath, getSyncPath());
			
			// This is reached only after the path steps complete without an IOException.
			configManager.saveValue("dravanix.shares.load.folder.metadata", showFolderMetadataCheckbox.isSelected());
		} catch (IOException e) {
			log.error("Could not create new synchronization folder, possibly because of an invalid path.", e);
			// The message is formatted with the folder that was attempted, not with the raw field
			// text.
			DisplayMessagesDialog.showMessage(Messages.LBL_ERROR_HEADER,
					String.format(Messages.MSG_COULD_NOT_CREATE_SYNC_FOLDER, fsSyncPath.getPath()), MessageDialogType.ERROR);
			return false;
		}
		return true;
	}

}
