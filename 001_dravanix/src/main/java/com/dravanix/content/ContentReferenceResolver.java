/*
 * Opens the content behind a reference either as an input stream or as a local file path, and
 * reports failures as ContentReferenceException.
 */
package com.dravanix.content;

import java.io.InputStream;
import java.io.Serializable;
import java.nio.file.Path;

/**
 * Opens the content a reference points to.
 */
public interface ContentReferenceResolver extends Serializable {

	InputStream resolveReference(IContentReference reference) throws ContentReferenceException;

	Path resolveReferenceToFile(IContentReference reference) throws ContentReferenceException;
}
