/*
 * Encrypts byte arrays and decrypts streams with AES through the IV-prefixed stream wrappers of
 * this package, using one held key for both directions.
 */
package com.dravanix.crypto.aes;

import com.dravanix.crypto.ICryptoEngine;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.security.Key;

import org.apache.commons.io.IOUtils;

/**
 * AES/CBC/PKCS5Padding engine; the ciphertext is the IV followed by the encrypted bytes.
 */
public class DefaultAesEngine implements ICryptoEngine {

	private final Key key;

	public DefaultAesEngine(Key key) {
		this.key = key;
	}

	@Override
	public byte[] encryptBytes(byte[] plain) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// Closing the stream writes the final padded block, so the bytes are taken only after the
		// try block. For example, 16 plain bytes give 16 IV bytes plus 32 ciphertext bytes.
		try (OutputStream out = AesCbcPkcs5PaddingOutputStream.buildEncrypting(bytes, key)) {
			out.write(plain);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return bytes.toByteArray();
	}

	@Override
	public long decryptStream(InputStream in, OutputStream out, boolean closeStreams) throws IOException {
		InputStream plain;
		try {
			plain = AesCbcPkcs5PaddingInputStream.buildDecrypting(in, key);
		} catch (IOException | RuntimeException e) {
			// If the IV cannot be read or the cipher cannot be set up, both streams are still
			// closed when asked before the error is rethrown.
			if (closeStreams) {
				IOUtils.closeQuietly(in);
				IOUtils.closeQuietly(out);
			}
			throw e;
		}
		try {
			return IOUtils.copyLarge(plain, out);
		} finally {
			if (closeStreams) {
				plain.close();
				out.close();
			}
		}
	}
}
