/*
 * Splits input into segments that are AES-CBC PKCS5 encrypted on their way to disk, and leaves
 * onSplit to subclasses.
 */
package com.dravanix.file.segment;

import com.dravanix.crypto.aes.AesCbcPkcs5PaddingOutputStream;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Path;

import javax.crypto.SecretKey;

import lombok.extern.log4j.Log4j2;

import org.apache.commons.lang3.StringUtils;

@Log4j2
public abstract class EncryptingFileSplitter extends FileSplitter {

  private final SecretKey key;

  public EncryptingFileSplitter(Path tmpSegmentFolder, SecretKey key) {
    super(tmpSegmentFolder);
    this.key = key;
  }

  /**
   * The hash of the segment output stream will not match with the same input stream: due crypto is
   * used between.
   */
  @Override
  protected boolean checkSegmentHash(String segmentInputHash, String segmentOutputHash) {
    // The inverted check requires the ciphertext hash to differ from the plaintext hash; an
    // identical hash makes split throw IllegalArgumentException.
    return !StringUtils.equals(segmentInputHash, segmentOutputHash);
  }

  @Override
  protected OutputStream createTargetOutputStream(OutputStream fosOutput) throws IOException {
    // The encrypting stream sits on top of the fingerprint stream, so the recorded segment hash
    // covers the ciphertext.
    OutputStream encryptedOutput = AesCbcPkcs5PaddingOutputStream.buildEncrypting(fosOutput, key);
    encryptedOutput.flush();
    log.debug("Creating output stream for for encrypting file splitter");
    return encryptedOutput;
  }

}
