package com.dravanix.crypto;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Encrypts and decrypts with one algorithm and one key.
 */
public interface ICryptoEngine {

	byte[] encryptBytes(byte[] plain);

	/**
	 * Decrypts everything read from in into out and returns the number of plain bytes written.
	 */
	long decryptStream(InputStream in, OutputStream out, boolean closeStreams) throws IOException;
}
