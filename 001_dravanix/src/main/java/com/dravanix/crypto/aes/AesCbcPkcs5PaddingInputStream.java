/*
 * Reads the 16 byte IV from the front of an encrypted stream, then wraps the rest in a
 * CipherInputStream that decrypts AES/CBC/PKCS5Padding with the given key.
 */
package com.dravanix.crypto.aes;

import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Decrypts what AesCbcPkcs5PaddingOutputStream wrote: a 16 byte IV followed by the ciphertext.
 */
public class AesCbcPkcs5PaddingInputStream extends CipherInputStream {

	private static final int IV_LENGTH = 16;

	private AesCbcPkcs5PaddingInputStream(InputStream in, Cipher cipher) {
		super(in, cipher);
	}

	public static AesCbcPkcs5PaddingInputStream buildDecrypting(InputStream in, Key key) throws IOException {
		// readNBytes stops only at 16 bytes or at end of stream, so a shorter array means the
		// stream ended early. The IV is consumed before wrapping, so the cipher sees only
		// ciphertext.
		byte[] iv = in.readNBytes(IV_LENGTH);
		if (iv.length != IV_LENGTH) {
			throw new IOException("Encrypted stream is too short to hold the AES initialization vector.");
		}
		try {
			Cipher cipher = Cipher.getInstance(AesCbcPkcs5PaddingOutputStream.TRANSFORMATION);
			// Only the encoded bytes of the key are used, rewrapped as an AES key, so any Key
			// whose encoding has a valid AES key length works.
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getEncoded(), "AES"), new IvParameterSpec(iv));
			return new AesCbcPkcs5PaddingInputStream(in, cipher);
		} catch (GeneralSecurityException e) {
			throw new IOException("Could not create AES decryption stream.", e);
		}
	}
}
