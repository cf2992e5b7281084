package com.dravanix.crypto.aes;

import java.io.IOException;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts with AES/CBC/PKCS5Padding under a fresh random IV, which is written in front of the
 * ciphertext, so each stream can be decrypted on its own by AesCbcPkcs5PaddingInputStream.
 */
public class AesCbcPkcs5PaddingOutputStream extends CipherOutputStream {

	static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

	private AesCbcPkcs5PaddingOutputStream(OutputStream out, Cipher cipher) {
		super(out, cipher);
	}

	public static AesCbcPkcs5PaddingOutputStream buildEncrypting(OutputStream out, Key key) throws IOException {
		try {
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getEncoded(), "AES"));
			out.write(cipher.getIV());
			return new AesCbcPkcs5PaddingOutputStream(out, cipher);
		} catch (GeneralSecurityException e) {
			throw new IOException("Could not create AES encryption stream.", e);
		}
	}
}
