/*
 * Maps each share UUID to a local workspace folder and persists that map through the config
 * manager. The map is loaded once at construction. resolveWorkspacePath returns a stored folder
 * or, when allowed, derives a new one under the global workspace root from the sanitized share
 * name; it adds a numeric suffix while the folder exists on disk or is taken by another share,
 * then stores and saves the result. moveWorkSpaceLocation rewrites the stored paths after the
 * common root moves.
 */
package com.dravanix.client.sync.workspace;

import com.dravanix.client.sync.exception.NoShareWorkspaceDefinedException;
import com.dravanix.client.sync.status.SyncDataEntry;
import com.dravanix.config.manager.IConfigManager;
import com.dravanix.model.IShare;
import com.dravanix.util.FileUtil;
import com.dravanix.util.HomeFolderUtil;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

import lombok.extern.log4j.Log4j2;

import org.apache.commons.lang3.StringUtils;

@Log4j2
public class ShareWorkspaceResolverImpl implements IShareWorkspaceResolver {

	public static final String GLOBAL_WORKSPACE_LOCATION = "DRAVANIX";

	public static final String PROPERTY_NAME_SYNC_WORKSPACE_HOME = "dravanix.client.sync.workspace.home";
	protected static final String FILE_SEPARATOR = File.separator;
	private static final String SHARE_WORKSPACE_POSTFIX_PATTERN = "_%d";
	private static final long serialVersionUID = -7655867194786173665L;
	/**
	 * Supplies the sync root setting and stores the workspace map under
	 * PROPERTY_NAME_SYNC_WORKSPACE_HOME.
	 */
	private final IConfigManager configManager;
	/**
	 * Maps share UUID to absolute workspace path; it is never null after init, and each change to
	 * it is followed by saveWorkspaceLocations.
	 */
	private Map<String, String> shareWorkspaces;

	public ShareWorkspaceResolverImpl(IConfigManager configManager) {
		this.configManager = configManager;
        // Runs from the constructor, so the map is read once and later config changes are not
        // reloaded.
        init();
	}

	protected Path buildDefaultShareWorkspaceLocation(Path globalHome, IShare share) {
		return buildShareWorkspaceLocation(globalHome, share.getName());
	}

	protected Path buildShareWorkspaceLocation(Path globalHome, String shareName) {
		return globalHome.resolve(replaceIllegalCharactersInFilename(shareName));
	}

	@Override
	public String findAbsolutePath(IShare share, SyncDataEntry typical) throws NoShareWorkspaceDefinedException {
		return resolveWorkspacePath(share) + typical.getRelativePath();
	}

	/**
	 * Creates the root if it is missing; a failure becomes an unchecked IllegalArgumentException
	 * that propagates out of resolveWorkspacePath.
	 */
	protected Path findGlobalWorkspaceLocation() {
		String settings = configManager.findValueString("dravanix.client.sync.settings");
		Path workspaceRoot;
		// An empty setting means the DRAVANIX folder under the user home.
		if (settings.isEmpty()) {
			workspaceRoot = HomeFolderUtil.getInstance().getUserHome().toPath().resolve(GLOBAL_WORKSPACE_LOCATION);
		} else {
			workspaceRoot = Paths.get(settings);
		}
		try {
			Files.createDirectories(workspaceRoot);
		} catch (IOException e) {
			throw new IllegalArgumentException("Could not create workspace folder '" + workspaceRoot + "'! Maybe no write permissions or invalid path?", e);
		}
		return workspaceRoot;
	}

	/**
	 * Tries the bare path first, then suffixes starting at _2 ('/w/Photos', '/w/Photos_2',
	 * '/w/Photos_3') until a candidate neither exists on disk nor appears in the map.
	 */
	private String findNonExistingFolder(String fullPath) {
		StringBuilder preparedLocation;
		boolean ambiguousLocation;
		boolean alreadyExists;
		String postfixPattern = null;
		int counter = 0;
		do {
			preparedLocation = new StringBuilder(fullPath);
			if (postfixPattern != null) {
				preparedLocation.append(String.format(postfixPattern, counter));
			}

			// the postfix is appended from the second run on
			if (postfixPattern == null) {
				postfixPattern = SHARE_WORKSPACE_POSTFIX_PATTERN;
				counter = 1;
			}
			// counter is set to 1 and then incremented, so the first suffix used is 2.
			counter++;

			// A null UUID makes any stored mapping of this path count as taken.
			ambiguousLocation = workspaceBelongsToAnotherShare(null, preparedLocation.toString());
			alreadyExists = workspaceExists(preparedLocation.toString());

		} while (ambiguousLocation || alreadyExists);

		return preparedLocation.toString();
	}

	protected String findRootLocationForShare(String fullPath) {
		String preparedLocation = findNonExistingFolder(fullPath);
		return stripTrailingSlash(preparedLocation);
	}

	private String findShareUuidForWorkspaceLocation(Map<String, String> shareWorkspaces, String location) {
		if (shareWorkspaces != null) {
			for (Map.Entry<String, String> shareWorkspace : shareWorkspaces.entrySet()) {
				// Exact string match; the first share found in the map's iteration order wins.
				if (shareWorkspace.getValue().equals(location)) {
					return shareWorkspace.getKey();
				}
			}
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	private void init() {
        try {
            // Any exception while reading the stored value is logged, and the map falls back to
            // empty.
            shareWorkspaces = (Map<String, String>) configManager.findValue(PROPERTY_NAME_SYNC_WORKSPACE_HOME);
        } catch (Exception e) {
            log.warn("Unable to read share workspace configuration from the properties.", e);
        }

		// This also covers a property that was never saved.
		if (shareWorkspaces == null) {
			shareWorkspaces = new HashMap<String, String>();
		}
	}

	protected String initializeNewWorkspacePath(IShare share) {
		Path rootlocation = findGlobalWorkspaceLocation();
		// The default is the global root plus the share name, with disallowed filename characters
		// replaced through FileUtil.
		Path defaultLocation = buildDefaultShareWorkspaceLocation(rootlocation, share);
		String fullPath = stripTrailingSlash(defaultLocation.toAbsolutePath().toString());

		boolean alreadyExists = workspaceExists(defaultLocation.toAbsolutePath().toString());
		// A location already mapped to this same share UUID is not treated as ambiguous.
		boolean ambiguousLocation = workspaceBelongsToAnotherShare(share.getUuid(), fullPath);

		String preparedPath;
		if (!alreadyExists && !ambiguousLocation) {
			// good path
			preparedPath = defaultLocation.toAbsolutePath().toString();
		} else {
			// ambiguous path, share name pattern
			preparedPath = findRootLocationForShare(fullPath);
		}
		preparedPath = stripTrailingSlash(preparedPath);
		return preparedPath;
	}

	/*
	 * (non-Javadoc)
	 * @see com.dravanix.client.sync.workspace.IShareWorkspaceResolver#isShareUnderSynchronization(java.lang.String)
	 */
	@Override
	public boolean isShareUnderSynchronization(String shareUuid) {
		// Only a stored, non-empty path counts; absent shares and empty strings give false.
		return StringUtils.isNotEmpty(shareWorkspaces.get(shareUuid));
	}

	private String replaceIllegalCharactersInFilename(String f) {		
		return FileUtil.findFilenameAllowed(f);
	}

	/*
	 * (non-Javadoc)
	 * @see com.dravanix.client.sync.workspace.IShareWorkspaceResolver#resolveWorkspacePath(com.dravanix.model.IShare)
	 */
	@Override
	public String resolveWorkspacePath(IShare share) throws NoShareWorkspaceDefinedException {
		return resolveWorkspacePath(share, true);
	}

	/*
	 * (non-Javadoc)
	 * @see com.dravanix.client.sync.workspace.IShareWorkspaceResolver#resolveWorkspacePath(com.dravanix.model.IShare, boolean)
	 */
	@Override
	public synchronized String resolveWorkspacePath(IShare share, boolean createIfMissing) throws NoShareWorkspaceDefinedException {
		String shareWorkspace = shareWorkspaces.get(share.getUuid());

		// With createIfMissing false, a missing mapping falls through to the exception below; with
		// true, a new path is derived, stored and saved at once.
		if (shareWorkspace == null && createIfMissing) {
			// not yet under synchronisation
			shareWorkspace = initializeNewWorkspacePath(share);
			if (shareWorkspace != null) {
				shareWorkspaces.put(share.getUuid(), shareWorkspace);
				saveWorkspaceLocations();				
			}
		}

		if (shareWorkspace == null) {
			throw new NoShareWorkspaceDefinedException("No workspace location defined for share " + share.getName());
		}

		return shareWorkspace;
	}
	
	
	protected void saveWorkspaceLocations() {
			// Writes the whole map as one value.
			configManager.saveValue(PROPERTY_NAME_SYNC_WORKSPACE_HOME, (Serializable) shareWorkspaces);
	}

	private String stripTrailingSlash(String incorrectPath) {
		String possibleIncorrectPath = incorrectPath;
		// Removes at most one trailing separator; null and empty input are returned unchanged.
		if (StringUtils.isNotEmpty(possibleIncorrectPath) && possibleIncorrectPath.endsWith(FILE_SEPARATOR)) {
			possibleIncorrectPath = possibleIncorrectPath.substring(0, possibleIncorrectPath.length() -1);
		}
		return possibleIncorrectPath;
	}

	protected boolean workspaceBelongsToAnotherShare(String shareUuid, String preparedLocation) {
		String currentShareNameForLocation = findShareUuidForWorkspaceLocation(shareWorkspaces, preparedLocation);
		// False when the location is unmapped or is mapped to shareUuid itself.
		return currentShareNameForLocation != null && !currentShareNameForLocation.equals(shareUuid);
	}

	protected boolean workspaceExists(String preparedLocation) {
		// True for any file or folder at the path, not just directories.
		return Files.exists(Paths.get(preparedLocation));
	}

	/* (non-Javadoc)
	 * @see com.dravanix.client.sync.workspace.IShareWorkspaceResolver#moveWorkSpaceLocation(java.lang.String, java.lang.String)
	 */
	@Override
	public void moveWorkSpaceLocation(String oldCommonWorkSpace, String newCommonWorkSpace) {
		HashMap<String, String> cleanedWorkspaces = new HashMap<>();
		// Replaces every occurrence anywhere in the path, not just a prefix. With old
		// "/home/u/DRAVANIX" and new "/data/DRAVANIX", "/home/u/DRAVANIX/Photos" becomes
		// "/data/DRAVANIX/Photos". Folders on disk are not moved.
		shareWorkspaces.forEach((shareID, shareWorkspace) -> {
			String newWorkSpace = StringUtils.replace(shareWorkspace, oldCommonWorkSpace, newCommonWorkSpace);
			cleanedWorkspaces.put(shareID, newWorkSpace);
			log.info("Changed location of share workspace synchronization to {}", newWorkSpace);
		});
		// putAll replaces every entry with its rewritten path, and then the map is saved.
		shareWorkspaces.putAll(cleanedWorkspaces);
		saveWorkspaceLocations();
	}
}
