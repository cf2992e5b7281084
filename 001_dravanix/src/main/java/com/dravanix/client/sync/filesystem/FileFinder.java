/*
 * Performs local file-system lookups and changes for the sync, passing each file through the
 * FilesSyncFilterChain first. A null filter list accepts everything; otherwise a file rejected by
 * acceptByAllFilters is skipped: createDirectory and removeFileOrFolder do nothing, findFile
 * returns null and findChildren leaves it out of the list. Failures to create or delete are raised
 * as SyncException subtypes, while a folder that cannot be listed only yields an empty list.
 */
package com.dravanix.client.sync.filesystem;

import com.dravanix.client.sync.exception.DeleteFileSyncException;
import com.dravanix.client.sync.exception.LocalDirectoryCreationSyncException;
import com.dravanix.client.sync.exception.SyncException;
import com.dravanix.client.sync.filtering.FilesSyncFilterChain;

import java.io.File;
import java.io.IOException;
import java.nio.file.FileAlreadyExistsException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import lombok.AllArgsConstructor;
import lombok.extern.log4j.Log4j2;

/**
 * Implements file system operations.
 */
@AllArgsConstructor
@Log4j2
public class FileFinder implements IFileFinder {

	/**
	 * Queried on every call; a null result from getFilters() means no filtering at all.
	 */
	private FilesSyncFilterChain fileFilters;

	@Override
	public void createDirectory(LocalFile file) throws SyncException {
		boolean allowDownload = true;
		if ((fileFilters.getFilters() != null) && (!fileFilters.acceptByAllFilters(file))) {
			allowDownload = false;
		}
		if (allowDownload) { // TODO: this condition should be refactored
			Path path = Paths.get(file.getAbsolutePath());
			try {
				// Files.createDirectory creates only the last path element, so a missing parent
				// ends in a NoSuchFileException and thus in the IOException branch below.
				if (Files.notExists(path)) {
					Files.createDirectory(path);
				}
			} catch (FileAlreadyExistsException e) {
				// created meanwhile by a sync that runs beside this one: the folder is there
				if (!Files.isDirectory(path)) {
					throw new LocalDirectoryCreationSyncException(file, e);
				}
			} catch (IOException e) {
				throw new LocalDirectoryCreationSyncException(file, e);
			}
		}
	}

	@Override
	public List<LocalFile> findChildren(String folderAbsolutePath) {
		Path path = Paths.get(folderAbsolutePath);
		List<LocalFile> result = null;
		// A missing folder yields an empty list rather than null, so the result can always be
		// iterated.
		if (Files.notExists(path)) {
			result = new ArrayList<>(1);
			return result;
		}
		File rootDir = path.toFile();
		File[] files = rootDir.listFiles();
		// listFiles returns null when the path is not a directory or cannot be read; this is
		// logged and an empty list returned.
		if (files == null) {
			log.error("Unable to scan the following folder for synchronization: {}. Probably there is no access to it.",
					path);
			result = new ArrayList<>();
		} else {
			// Each child becomes a LocalFile snapshot of its state at this moment; only direct
			// children are listed, not deeper levels.
			result = Arrays.stream(files).map(it -> new LocalFile(it.toPath()))
					.filter(file -> (fileFilters.getFilters() == null)
							|| (fileFilters.acceptByAllFilters(file)) == true)
					.collect(Collectors.toList());
		}

		return result;
	}

	@Override
	public LocalFile findFile(String filePath) {
		Path path = Paths.get(filePath);
		LocalFile file = new LocalFile(path);
		log.debug("Looking up file '{}' from given path '{}'", path, filePath);
		// The returned LocalFile may describe a path that does not exist; only rejection by the
		// filters gives null.
		if ((fileFilters.getFilters() != null) && (!fileFilters.acceptByAllFilters(file))) {
			log.debug("Found none for '{}'", file);
			return null;
		} else {
			log.debug("Found '{}'", file);
			return file;
		}
	}

	@Override
	public void removeFileOrFolder(LocalFile file) throws SyncException {
		boolean allowRemove = true;
		if ((fileFilters.getFilters() != null) && (!fileFilters.acceptByAllFilters(file))) {
			allowRemove = false;
		}
		if (allowRemove) {
			Path path = Paths.get(file.getAbsolutePath());
			// A missing path is a no-op. Files.delete removes a folder only if it is empty,
			// otherwise its IOException turns into a DeleteFileSyncException, which carries the
			// file but not the cause.
			if (Files.exists(path)) {
				try {
					Files.delete(path);
				} catch (IOException e) {
					throw new DeleteFileSyncException(file);
				}
			}
		}
	}

}
