/*
 * Builds the body of a settings panel for logging: a read-only description, a drop-down of five
 * log levels and a button that opens the folder holding the current log file. When the body is
 * built, bindToWidgets selects the level stored in logSettings. bindFromWidgets writes the chosen
 * level back, saves it through the config manager and applies it at once. The folder button finds
 * the appender named "rolling" on this class's own logger, takes the parent of its file path and
 * opens it with Desktop, showing an error dialog with a reason in each failure case it checks.
 */
package com.dravanix.client.swing.panel;

import com.dravanix.client.Messages;
import com.dravanix.client.swing.dialog.DisplayMessagesDialog;
import com.dravanix.client.swing.dialog.generic.MessageDialogType;
import com.dravanix.client.swing.log.LogSettings;
import com.dravanix.client.swing.util.ControlIdUtil;
import com.dravanix.client.swing.util.ShareHelper;
import com.dravanix.config.manager.IConfigManager;

import java.awt.Desktop;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.IOException;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextPane;

import lombok.Getter;
import lombok.extern.log4j.Log4j2;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.core.Appender;
import org.apache.logging.log4j.core.Logger;
import org.apache.logging.log4j.core.appender.RollingFileAppender;

/**
 * Config panel for the log4j configuration.
 */
@Log4j2
public class LogSettingsPanel extends AbstractHeadAndBodyPanel {

	/**
	 * The order here is the order shown in the drop-down; a stored level outside this list leaves
	 * the first entry, OFF, selected, because addItem on an empty combo box selects that first
	 * item.
	 */
	private static Level[] logLevels = new Level[] { Level.OFF, Level.DEBUG,
			Level.INFO, Level.WARN, Level.ERROR, };
	/**
	 * Shared settings object that bindFromWidgets edits in place before saving it.
	 */
	private @Getter LogSettings logSettings;
	private JComboBox<Level> comboBoxLogLevel;

	/**
	 * Constructor
	 */
	public LogSettingsPanel(LogSettings loggerSettings) {
		this.logSettings = loggerSettings;
	}

	@Override
	protected void createBodyContent(final JPanel panel) {

		// set layout
		panel.setLayout(new GridBagLayout());
		panel.setName(ControlIdUtil.createControlID("PanelBody", this.getClass()));

		// text pane - describes the log level
		JTextPane textPaneDescription = new JTextPane();
		textPaneDescription.setText(Messages.LBL_LOG_LEVEL_DESCRIPTION);
		textPaneDescription.setEditable(false);
		textPaneDescription.setOpaque(false); // transparency
		textPaneDescription.setEditable(false);
		// Not focusable, so keyboard focus traversal skips the description.
		textPaneDescription.setFocusable(false);
		textPaneDescription.setName(ControlIdUtil.createControlID("LabelLogDescription", this));
		GridBagConstraints gridBagConstraints = ShareHelper
				.createGridBagConstraints(2, 0, 0, 1, 0.2,
						GridBagConstraints.BASELINE);
		// Set after the helper call so the description spans both columns.
		gridBagConstraints.gridwidth = 2;
		panel.add(textPaneDescription, gridBagConstraints);

		// add the log level label
		JLabel labelLogLevel = new JLabel(Messages.LBL_LOG_LEVEL_DROP_DOWN);
		labelLogLevel.setName(ControlIdUtil.createControlID("LabelLogLevelDropDown", this));
		panel.add(
				labelLogLevel,
				ShareHelper.createGridBagConstraints(2, 0, 1, 1, 1.0,
						GridBagConstraints.BASELINE));

		// drop down for the log level
		comboBoxLogLevel = new JComboBox<>();
		// add all log levels
		Arrays.stream(logLevels).forEach(l -> comboBoxLogLevel.addItem(l));
		gridBagConstraints = ShareHelper.createGridBagConstraints(2, 1, 1, 1,
				1.0, GridBagConstraints.BASELINE);
		panel.add(comboBoxLogLevel, gridBagConstraints);

		// add button to open log file
		JButton buttonOpenLogFolder = new JButton(Messages.BTN_OPEN_LOG_FOLDER);
		buttonOpenLogFolder.setToolTipText(Messages.TOOLTIP_OPEN_LOG_FOLDER);
		// Opening the folder runs on the event dispatch thread from this listener, so the error
		// dialogs it shows are raised there too.
		buttonOpenLogFolder.addActionListener(e -> openFolderContainingLog());
		gridBagConstraints = ShareHelper.createGridBagConstraints(2, 0, 1, 1,
				1.0, GridBagConstraints.PAGE_END, new Insets(0, 0, 0, 5));
		panel.add(buttonOpenLogFolder, gridBagConstraints);

		// Must run after comboBoxLogLevel is created above, since bindToWidgets dereferences it.
		this.bindToWidgets();

	}

	/**
	 * No head content; the panel uses only its body area.
	 */
	@Override
	void createHeadContent(final JPanel panel) {

	}

	private void bindToWidgets() {
		comboBoxLogLevel.setSelectedItem(logSettings.getLogLevel());
	}

	/**
	 * Requires createBodyContent to have run, because the combo box is created there. The order is
	 * set, then save, then applyLogLevel, so the persisted and live levels match the selection.
	 * The cast is needed because getSelectedItem returns Object.
	 */
	public void bindFromWidgets(final IConfigManager configManager) {
		logSettings.setLogLevel((Level) comboBoxLogLevel.getSelectedItem());
		logSettings.save(configManager);
		// immediately apply the logLevel
		logSettings.applyLogLevel();
	}

	/**
	 * Retrieves a {@link Path} pointing to the current log file
	 * @return the log file path, or null if it can not be determined
	 */
	private Path getLogPath() {
		// Casts the Lombok logger to the Log4j core Logger to reach the appenders configured for
		// it.
		Logger logGeneric = (Logger) log;
		Map<String, Appender> appenders = logGeneric.getAppenders();
		// Looked up by the name "rolling"; if no appender has that name, the result is null and
		// the method returns null.
		RollingFileAppender rollingLog = (RollingFileAppender) appenders.get("rolling");
		if (rollingLog == null) {
			log.error("Could not get log appender to get the log file path.");
			return null;
		} else {
			try {
				// Paths.get throws InvalidPathException for a file name the platform cannot parse,
				// handled below.
				return Paths.get(rollingLog.getFileName());
			} catch (InvalidPathException e) {
				log.error("Path where the log file should be seems to be invalid: " +
						"{}", rollingLog.getFileName(), e);
				return null;
			}
		}
	}

	/**
	 * Opens the folder where the log file is located
	 */
	private void openFolderContainingLog() {
		// Checked first because Desktop.getDesktop throws UnsupportedOperationException on
		// platforms without desktop support.
		if (Desktop.isDesktopSupported()) {
			Path logPath = getLogPath();
			if (logPath == null) {
				log.error("Can not open log file folder, as Path is null.");
				showOpenLogFolderErrorMessage(null, "Path is not defined");
			} else {
				Path logFolder;
				try {
					// getParent is null when the path has a single relative element, for example a
					// log path of "app.log".
					logFolder = logPath.getParent();
					if (logFolder == null) {
						showOpenLogFolderErrorMessage(null, "Parent path is not defined");
						log.error("Parent path of log file path is null, can not open it.");
					} else {
						Desktop.getDesktop().open(logFolder.toFile());
					}
				} catch (IOException e) {
					// folder of the log directory does not exist or access is
					// denied by the OS
					showOpenLogFolderErrorMessage(logPath, e.getMessage());
					log.error("Could not open folder containing the log file: {}", e);
				}
			}
		} else {
			showOpenLogFolderErrorMessage(null, "Desktop is not supported");
		}
	}

	private void showOpenLogFolderErrorMessage(Path path, String reason) {
		// Only the IOException case passes a real path; the other cases pass null alongside their
		// reason.
		String message = String.format(Messages.MSG_COULD_NOT_OPEN_LOG_FOLDER, path, reason);
		DisplayMessagesDialog.showMessage(Messages.LBL_ERROR_HEADER, message, MessageDialogType.ERROR);
	}

}
