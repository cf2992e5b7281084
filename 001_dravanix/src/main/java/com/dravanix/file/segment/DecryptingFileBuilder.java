/*
 * Assembles segments like FileBuilder, but wraps each segment stream in AES-CBC PKCS5 decryption
 * using the key fixed at construction.
 */
package com.dravanix.file.segment;

import com.dravanix.crypto.aes.AesCbcPkcs5PaddingInputStream;
import com.dravanix.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.security.Key;

public class DecryptingFileBuilder extends FileBuilder {

  private Key secretKey;

  public DecryptingFileBuilder(Key secretKey) {
    // Rejecting a null key here raises the error before any segment is read.
    Assert.notNull(secretKey, "A SecretKey is required in order to decrypt all segments!");
    this.secretKey = secretKey;
  }

  @Override
  public InputStream createInputStream(InputStream inputStream) throws IOException {
    return AesCbcPkcs5PaddingInputStream.buildDecrypting(inputStream, secretKey);
  }

}
