package com.dravanix.content;

import java.nio.file.Path;
import java.nio.file.Paths;

import lombok.Getter;

/**
 * Content in a local file. The path is kept as a String so the reference stays serializable.
 */
public class FileContentReference implements IContentReference {

	private static final long serialVersionUID = 1L;

	private final String path;

	@Getter
	private final long length;

	/**
	 * The length is the size of the file at construction.
	 */
	public FileContentReference(Path path) {
		this(path, path.toFile().length());
	}

	public FileContentReference(Path path, long length) {
		this.path = path.toString();
		this.length = length;
	}

	/**
	 * @return the path of the file
	 */
	public Path createFile() {
		return Paths.get(path);
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + "[" + path + ", " + length + " bytes]";
	}
}
