package com.dravanix.file.segment;

import com.dravanix.io.FingerprintOutputStream;
import com.dravanix.util.Assert;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.List;

import lombok.extern.log4j.Log4j2;

import org.apache.commons.io.IOUtils;

@Log4j2
public class FileBuilder {

  /**
   * Assembles all segments to the given target file.
   *
   * @param segments The segments to assemble to the target file.
   * @param target The full file to be assembled by the segments.
   * @return The checksum of the resulting file.
   * @throws IOException if reading a segment or writing the target file fails
   */
  public String assembleFile(List<Path> segments, Path target) throws IOException {
    Assert.notNull(segments, "A segmentList is required so a new file can be assembled.");
    Assert.notNull(target, "A targetFile is required in order to save the segments correctly.");

    try (OutputStream os = Files.newOutputStream(target, StandardOpenOption.APPEND);
        final FingerprintOutputStream fos = new FingerprintOutputStream(os, "MD5")) {
      int i = -1;
      for (final Path segment : segments) {
        // Segment ids start at 0 and follow list order.
        ++i;
        try (InputStream is = new BufferedInputStream(Files.newInputStream(segment));
            InputStream input = createInputStream(is)) {

          IOUtils.copyLarge(input, fos);

        } finally {
          fos.flush();
        }

        // A segment is deleted only after its bytes were copied. If copying throws, this segment
        // and all later ones stay on disk.
        Files.delete(segment);

        log.info("File deleted with path: {}", segment.toAbsolutePath().toString());

        completedSegment(i);
      }
      String hash = fos.getHashString();
      log.debug("File hash is '{}'", hash);
      return hash;
    }
  }

  /**
   * Will be triggered when one segment finished.
   *
   * @param segmentId The segment id from the finished segment. This id represents the number of the
   *        segment as all segments will be assembled in a linear way.
   */
  public void completedSegment(int segmentId) {
  }

  public InputStream createInputStream(InputStream segmentStream) throws IOException {
    return segmentStream;
  }




}
