/*
 * Encrypts or decrypts a single RSA block with PKCS#1 v1.5 padding under the held public or
 * private key. Stream decryption reads the whole input into memory, decrypts it in one call and
 * returns the plain length.
 */
package com.dravanix.crypto.rsa;

import com.dravanix.crypto.ICryptoEngine;
import com.dravanix.exception.CryptoRuntimeException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.Key;

import javax.crypto.Cipher;

/**
 * RSA with PKCS#1 v1.5 padding on the given (public or private) key.
 */
public class DefaultRsaEngine implements ICryptoEngine {

	public static final String TRANSFORMATION = "RSA/ECB/PKCS1Padding";

	private final Key key;

	public DefaultRsaEngine(Key key) {
		this.key = key;
	}

	@Override
	public byte[] encryptBytes(byte[] plain) {
		return doFinal(Cipher.ENCRYPT_MODE, plain);
	}

	@Override
	public long decryptStream(InputStream in, OutputStream out, boolean closeStreams) throws IOException {
		try {
			byte[] plain = doFinal(Cipher.DECRYPT_MODE, in.readAllBytes());
			out.write(plain);
			return plain.length;
		} finally {
			// Both streams are closed when asked, even if decryption fails.
			if (closeStreams) {
				in.close();
				out.close();
			}
		}
	}

	private byte[] doFinal(int mode, byte[] input) {
		try {
			// A new Cipher is built for each call, and cipher errors become the unchecked
			// CryptoRuntimeException.
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(mode, key);
			return cipher.doFinal(input);
		} catch (GeneralSecurityException e) {
			throw new CryptoRuntimeException("RSA " + (mode == Cipher.ENCRYPT_MODE ? "encryption" : "decryption") + " failed.", e);
		}
	}
}
