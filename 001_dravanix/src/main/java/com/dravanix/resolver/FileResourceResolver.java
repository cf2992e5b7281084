package com.dravanix.resolver;

import java.io.File;

/**
 * Resolves a file system path to a file resource.
 */
public class FileResourceResolver {

	public FileResource resolve(String location) {
		return new FileResource(new File(location));
	}
}
