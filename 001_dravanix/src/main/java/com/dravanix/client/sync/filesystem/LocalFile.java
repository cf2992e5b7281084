package com.dravanix.client.sync.filesystem;

import com.dravanix.util.Assert;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.nio.file.Files;
import java.nio.file.Path;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;
import lombok.extern.log4j.Log4j2;

@Log4j2
@Getter
@ToString
public class LocalFile implements Serializable {

	private static final long serialVersionUID = -6317296699769841665L;
	private String name;
	private boolean exists;
	private boolean directory; // by default is false: not a folder
	private boolean file; // by default is false: not a file
	private long size = 0; // by default length is zero
	@Setter(value = AccessLevel.PROTECTED)
	private long lastModified = 0; // by default zero
	private String absolutePath;
	private boolean hidden = false;

	/**
	 * Records the path's state at construction. Later changes on disk are not reflected.
	 */
	public LocalFile(Path path) {
		Assert.notNull(path, "Can not create local file from null value");
		final Path fileName = path.getFileName();
		// A root path has no file name, so name stays null.
		if (fileName == null) {
			log.error("Given path '{}' has no filename", path);
		} else {
			this.name = fileName.toString();
		}
		// directory and file are both false when the path does not exist.
		directory = Files.isDirectory(path);
		file = Files.isRegularFile(path);
		// TODO: do we need to normalize path to prevent cyclic duplications errors?
		absolutePath = path.toAbsolutePath().toString();
		try {
			exists = Files.exists(path);
			if (exists) {
				size = Files.size(path);
				lastModified = Files.getLastModifiedTime(path).toMillis();
				hidden = Files.isHidden(path);
			}
		} catch (IOException ex) {
			size = 0;
			lastModified = 0;
			hidden = false;
			log.warn("Error during creation of LocalFile for path '{}'", path, ex);
		}

		// Drops one trailing separator from the stored path.
		if (absolutePath.endsWith(File.separator)) {
			absolutePath = absolutePath.substring(0, absolutePath.length() - 1);
		}
	}

}
