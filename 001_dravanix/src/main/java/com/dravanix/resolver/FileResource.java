package com.dravanix.resolver;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;

/**
 * A resource backed by a local file.
 */
public class FileResource implements IResource {

	private File file;

	public FileResource(File file) {
		this.file = file;
	}

	public String getName() {
		return file.getName();
	}

	/**
	 * Changes the target name only; the file stays in the same folder and nothing is moved on disk.
	 */
	public void setName(String name) {
		file = new File(file.getParentFile(), name);
	}

	@Override
	public String getAbsolutePath() {
		return file.getAbsolutePath();
	}

	public boolean exists() {
		return file.exists();
	}

	@Override
	public long getLength() {
		return file.length();
	}

	public long getUsableSpace() {
		return file.getUsableSpace();
	}

	public boolean setLastModified(long time) {
		return file.setLastModified(time);
	}

	@Override
	public InputStream openInputStream() throws IOException {
		return Files.newInputStream(file.toPath());
	}

	/**
	 * Creates missing parent folders and truncates an existing file.
	 */
	public OutputStream openOutputStream() throws IOException {
		File parent = file.getAbsoluteFile().getParentFile();
		if (parent != null) {
			Files.createDirectories(parent.toPath());
		}
		return Files.newOutputStream(file.toPath());
	}

	@Override
	public void dispose() throws IOException {
		Files.deleteIfExists(file.toPath());
	}

	@Override
	public String toString() {
		return file.getAbsolutePath();
	}
}
