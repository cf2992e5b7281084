package com.dravanix.content;

import java.io.IOException;
import java.io.InputStream;

/**
 * Named binary content of a known length.
 */
public interface IContent {

	String getName();

	long length();

	InputStream getInputStream() throws IOException;
}
