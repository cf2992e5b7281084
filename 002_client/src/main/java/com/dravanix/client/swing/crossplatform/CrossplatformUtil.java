package com.dravanix.client.swing.crossplatform;

import com.dravanix.client.Messages;
import com.dravanix.client.swing.dialog.generic.DialogFactory;
import com.dravanix.client.swing.share.ShareUI;
import com.dravanix.client.swing.util.SwingResourceManager;
import com.dravanix.model.IFileNode;
import com.dravanix.model.INode;

import java.awt.Component;
import java.awt.Desktop;
import java.awt.Image;
import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.Normalizer;
import java.util.LinkedList;

import javax.swing.SwingUtilities;

import lombok.experimental.UtilityClass;
import lombok.extern.log4j.Log4j2;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.SystemUtils;

/**
 * This class contains util methods for crossplatform Mac-behavior
 */
@UtilityClass
@Log4j2
public final class CrossplatformUtil {

	/**
	 * The Finder bundle is the fallback opener when open fails for a file.
	 */
	public static final String FINDER_APP_PATH = "/System/Library/CoreServices/Finder.app";
	private static CurrentPlatform platform;

	static {
		platform = null;
	}

	/**
	 * The platform is detected on the first call and cached for the rest of the run.
	 */
	public static CurrentPlatform getPlatform() {
		if (platform != null) {
			return platform;
		}

		if (SystemUtils.IS_OS_WINDOWS) {
			platform = CurrentPlatform.WINDOWS;
		} else if (SystemUtils.IS_OS_MAC_OSX) {
			platform = CurrentPlatform.MAC;
		} else {
			platform = CurrentPlatform.OTHER;
		}
		log.info("Current used platform is: '{}' ({}/{}/{})", platform, SystemUtils.OS_NAME, SystemUtils.OS_VERSION, SystemUtils.OS_ARCH);
		return platform;
	}

	/**
	 * Sets the icons for the application window
	 *
	 * @param applicationFrame
	 *            the window to get the icons
	 */
	public static void setFrameIcons(final Window applicationFrame) {
		final LinkedList<Image> iconList = new LinkedList<>();
		iconList.add(SwingResourceManager.getImage(ShareUI.class, "/img/icons/size_16x16/colored/favicon-16x16.gif"));
		iconList.add(SwingResourceManager.getImage(ShareUI.class, "/img/icons/size_32x32/colored/favicon-32x32.gif"));
		applicationFrame.setIconImages(iconList);
	}

	public static Path getFileDownloadFolder(Component parent, final File currentFiles) {
		File file = currentFiles;
		// A null or missing start file falls back to the working directory.
		if (file == null || !file.exists()) {
			file = new File(".");
		}

		switch (getPlatform()) {
		case WINDOWS:
		case OTHER:
			return CrossplatformDialogs.showDownloadPathDialogWindows(parent, file);

		case MAC:
			return CrossplatformDialogs.showDownloadPathDialogMac(parent, file);

		default:
			return null;
		}

	}

	public static File[] getFilesForUpload(Component parent) {

		// Every platform uses the same upload chooser.
		switch (getPlatform()) {
		case OTHER:
		case WINDOWS:
		case MAC:
			return CrossplatformDialogs.showUploadDialogWindows(parent);

		default:
			return null;
		}

	}

	public static int getProgressPanelDefaultHeight() {
		switch (getPlatform()) {
		case OTHER:
		case WINDOWS:
			return 100;

		case MAC:
			return 106;

		default:
			return 100;
		}
	}

	/**
	 * Opens a file with the platform's default handler. Windows does not wait for the launched
	 * process. Mac blocks until open exits and retries through Finder on a non-zero exit code.
	 * OTHER needs the Desktop API and only logs when it is unavailable.
	 */
	public static void runFile(final String path) throws IOException {
		Path thePath = Paths.get(path);
		String argument = thePath.toString();
		switch (getPlatform()) {
		case WINDOWS:
			final String command = "rundll32";
			final String arguments = "shell32.dll,ShellExec_RunDLL";
			log.debug("Executing {} {} {}", command, arguments, argument);

			// open the file with its associated program via Rundll32
			Runtime.getRuntime().exec(new String[] { command, arguments, argument });
			break;

		case MAC:

			final String mac_open_command = "/usr/bin/open";
			final String finder_file_open_argument = "-a";

			// The path is converted to decomposed form, so a precomposed "é" becomes "e" followed
			// by a combining accent.
			String fixedArgument = normalizeMacUnicode(argument);
			Process openProcess = Runtime.getRuntime().exec(new String[] { mac_open_command, fixedArgument });
			try {
				int result = openProcess.waitFor();
				if (result != 0) {
					log.info("Failed to open the file using {} command at '{}'. Most likely the filetype is unknown.",
							mac_open_command, fixedArgument);
					if (Files.exists(Paths.get(FINDER_APP_PATH))) {
						log.debug("Executing {} {} {} {}", mac_open_command, finder_file_open_argument, FINDER_APP_PATH, thePath.toString());
						openProcess = Runtime.getRuntime().exec(
								new String[] { mac_open_command, finder_file_open_argument, FINDER_APP_PATH, thePath.toString() });
						int finderResult = openProcess.waitFor();
						if (finderResult != 0) {
							DialogFactory.errorMessage(Messages.MSG_MAC_OPEN_FILE_ERROR);
						}
					} else {
						log.warn("Failed to locate Finder in the system. Unable to open the file.");
						SwingUtilities.invokeLater(() -> DialogFactory.errorMessage(Messages.MSG_OPENING_WITH_DEFAULT_HEADER,
								Messages.MSG_OPENING_WITH_DEFAULT));
					}
				}
			} catch (InterruptedException e) {
				log.warn("App seems to be scheduled to close. Wating for shutdown.", e);
				// Restores the interrupt flag so callers higher up can still see the interruption.
				Thread.currentThread().interrupt();
			}
			break;
		case OTHER:
			if (Desktop.isDesktopSupported()) {
				log.debug("Opening via Desktop API '{}'", thePath);
				Desktop.getDesktop().open(thePath.toFile());
			} else {
				log.error("Unable to open the file: {}; Desktop is not available.", thePath);
			}
		}
	}

	/**
	 * Runs a file by given {@link IFileNode} from the given download path.
	 *
	 * @param node
	 *            to be runned, accepts only FileNodes.
	 * @param downloadPath
	 *            the folder containing the downloaded file
	 * @throws IOException
	 *             if the file cannot be opened
	 */
	public static void runNode(final INode node, final String downloadPath) throws IOException {
		// Nodes that are not file nodes are ignored. The file name is the node name with
		// surrounding whitespace stripped.
		if (node instanceof IFileNode) {
			runFile(new File(downloadPath, getDownloadedFileTitle(node)).getAbsolutePath());
		}
	}

	private String getDownloadedFileTitle(final INode node) {
		if (node != null) {
			return StringUtils.strip(node.getName());
		}
		return "";
	}

	/**
	 * Fixes UTF-8 filepath on mac systems
	 *
	 * @param pathString - 'funny' characters are substituted with combination in form x + modificator which is correct for mac
	 * @return same path but chars might differ
	 */
	private static String normalizeMacUnicode(String pathString) {
		String normalized = pathString;
		Normalizer.Form nfdForm = Normalizer.Form.NFD;
		// A string that is already decomposed is returned unchanged.
		if (!Normalizer.isNormalized(normalized, nfdForm)) {
			normalized = Normalizer.normalize(normalized, nfdForm);
		}
		return normalized;
	}

	/**
	 * Returns share tab title string, depending on platform.
	 *
	 * @return <b>String</b>, the inline title on Mac and the regular title otherwise.
	 */
	public static String getShareTabTitleString() {
		if (getPlatform() == CurrentPlatform.MAC) {
			return Messages.LBL_SHARE_TAB_TITLE_INLINE;
		} else {
			return Messages.LBL_SHARE_TAB_TITLE;
		}
	}

	/**
	 * @return whether current platform is windows
	 */
	public static boolean isWindows() {
		return getPlatform() == CurrentPlatform.WINDOWS;
	}

}
