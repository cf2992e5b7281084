package com.dravanix.resolver;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A readable and writable resource, e.g. a local file.
 */
public interface IResource {

	String getName();

	String getAbsolutePath();

	boolean exists();

	long getLength();

	InputStream openInputStream() throws IOException;

	OutputStream openOutputStream() throws IOException;

	/**
	 * Removes the resource; a missing resource is ignored.
	 */
	void dispose() throws IOException;
}
