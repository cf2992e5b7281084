package com.dravanix.file.segment;

import com.dravanix.content.IContent;
import com.dravanix.io.FingerprintInputStream;
import com.dravanix.io.FingerprintOutputStream;
import com.dravanix.util.Assert;
import com.dravanix.util.HashUtil;
import com.dravanix.util.SegmentUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Segments are written as "0.sgmt", "1.sgmt" and so on into tmpSegmentFolder, replacing any
 * existing files of the same name.
 */
public abstract class FileSplitter {

  /**
   * Segment file extension.
   */
  public static final String SGMT_FILE_EXT = ".sgmt";

  /**
   * The folder in which all segments of the file will be created.
   */
  private Path tmpSegmentFolder;

  private boolean isToDelete = true;

  public FileSplitter(Path tmpSegmentFolder) {
    this.tmpSegmentFolder = tmpSegmentFolder;
  }

  /**
   * A hook so one can decide if the segment should be handled or not. This depends also on the
   * implementation of the {@link #createTargetOutputStream(OutputStream)} method.
   * 
   * @param segmentInputHash of the segment before split
   * @param segmentOutputHash after creating output stream
   * @return true if input and output hash are ok
   */
  protected boolean checkSegmentHash(String segmentInputHash, String segmentOutputHash) {
    return StringUtils.equals(segmentInputHash, segmentOutputHash);
  }

  private Path createSegmentFile(int i) {
    return tmpSegmentFolder.resolve(i + SGMT_FILE_EXT);
  }

  protected OutputStream createTargetOutputStream(OutputStream fosFile) throws IOException {
    return fosFile;
  }

  /**
   * Handles each created segment. This method will be called by the
   * {@link #split(InputStream, long)}
   * 
   * @param segment The created segment. One will be done for each loop.
   * @param segmentIndex index of the segment
   * @param segmentHash outputStream hash
   * @param segmentSize the segment size
   * @throws IOException if onSplit fails
   * 
   */
  public abstract void onSplit(Path segment, int segmentIndex, String segmentHash, long segmentSize)
      throws IOException;

  protected void setIsToDelete(boolean isToDelete) {
    this.isToDelete = isToDelete;
  }


  /**
   * Runs through the file and creates new segment files.
   * 
   * @param is The input file.
   * @param length The file length.
   * @throws IOException if split fails
   */
  public void split(InputStream is, final long length) throws IOException {

    try (final FingerprintInputStream fin = new FingerprintInputStream(is, "MD5")) {
      final long segmentCount = SegmentUtil.calculateSegmentCount(length);

      // All segments read from the same stream, so each loop continues where the previous one
      // stopped.
      for (int i = 0; i < segmentCount; ++i) {

        final Path segmentFile = createSegmentFile(i);

        try (OutputStream fosFile = Files.newOutputStream(segmentFile);

            FingerprintOutputStream fosOutput = new FingerprintOutputStream(fosFile,
                "MD5");
            OutputStream targetOutputStream = createTargetOutputStream(fosOutput);

        ) {

          // 5242880 bytes is 5 MiB (5 * 1024 * 1024) per segment. The last segment holds the
          // remainder.
          IOUtils.copyLarge(fin, targetOutputStream, 0, 5242880L);
          // The stream is closed before the hash is read, so every byte, including any final block
          // a wrapping stream writes on close, has passed through fosOutput.
          targetOutputStream.close();

          String segmentOutputHash = fosOutput.getHashString();
          String segmentInputHash = fin.getHashString();

          boolean segmentOk = checkSegmentHash(segmentInputHash, segmentOutputHash);
          if (!segmentOk) {
            throw new IllegalArgumentException("Splitting failed because segment input and "
                + "output hash did not fulfill requirements!");
          }

          // The reported size is the size on disk, which for encrypting subclasses includes
          // padding.
          onSplit(segmentFile, i, segmentOutputHash, Files.size(segmentFile));

        } finally {
          // With deletion on, the segment file is removed right after onSplit returns or after a
          // failure. onSplit must therefore consume or copy the file before returning.
          if (isToDelete) {
            Files.deleteIfExists(segmentFile);
          }
        }

      }
    }
  }

  /**
   * Splits a content into segments.
   * 
   * @param content to split
   */
  protected void split(IContent content) throws IOException {
    Assert.notNull(content, "File must not be null!");

    long length = content.length();
    // For empty content, onSplit is called with a path built from the content name, index 0, and
    // the hash of the whole content, before the stream split runs.
    if (length == 0) {
      String hash = HashUtil.createHash(content.getInputStream(), "MD5");
      onSplit(Paths.get(content.getName()), 0, hash, length);
    }
    split(content.getInputStream(), length);
  }
}
