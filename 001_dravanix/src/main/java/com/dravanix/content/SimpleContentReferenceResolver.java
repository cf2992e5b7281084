/*
 * Resolves file-based content references to a local path or to an opened input stream, and is
 * registered as a Spring component named contentReferenceResolver. The stream method delegates to
 * the path method, so both reject other reference types and missing files with
 * ContentReferenceException.
 */
package com.dravanix.content;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.springframework.stereotype.Component;

@Component("contentReferenceResolver")
public class SimpleContentReferenceResolver implements ContentReferenceResolver {

  private static final long serialVersionUID = -7988822185295351247L;

  @Override
  public InputStream resolveReference(IContentReference reference) throws ContentReferenceException {
    Path path = resolveReferenceToFile(reference);
    try {
      // An IOException from opening the file is wrapped so callers only handle
      // ContentReferenceException; the caller owns the returned stream and must close it.
      return Files.newInputStream(path);
    } catch (final IOException e) {
      throw new ContentReferenceException("can not resolve content reference: " + reference, e);
    }
  }

  @Override
  public Path resolveReferenceToFile(IContentReference reference)
      throws ContentReferenceException {
    if (!(reference instanceof FileContentReference)) {
      throw new ContentReferenceException(
          "Cannot resolve reference of type '" + reference.getClass().getName()
              + "': Content reference type is not supported by this resolver.");
    }
    final Path path = ((FileContentReference) reference).createFile();
    if (Files.notExists(path)) {
      throw new ContentReferenceException("Could not resolve content reference '" + reference
          + "': There is no local file '" + path + "'!");
    }
    return path;
  }
}
