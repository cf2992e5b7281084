package com.dravanix.resolver;

import java.io.IOException;
import java.io.InputStream;

/**
 * A readable and writable resource, e.g. a local file.
 */
public interface IResource {

	String getAbsolutePath();

	long getLength();

	InputStream openInputStream() throws IOException;

	/**
	 * Removes the resource; a missing resource is ignored.
	 */
	void dispose() throws IOException;
}
