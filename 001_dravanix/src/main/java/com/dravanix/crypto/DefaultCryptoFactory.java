/*
 * Picks an engine by algorithm name without regard to case, so "aes" and "AES" both give the AES
 * engine, while any other name throws IllegalArgumentException.
 */
package com.dravanix.crypto;

import com.dravanix.crypto.aes.DefaultAesEngine;
import com.dravanix.crypto.rsa.DefaultRsaEngine;

import java.security.Key;

/**
 * Builds the JCE based AES (CBC, PKCS5 padding) and RSA engines.
 */
public class DefaultCryptoFactory implements ICryptoFactory {

	private static final long serialVersionUID = 1L;

	@Override
	public ICryptoEngine createCryptoEngine(String algorithm, Key key) {
		// A null algorithm fails here with NullPointerException.
		switch (algorithm.toUpperCase()) {
			case "AES":
				return new DefaultAesEngine(key);
			case "RSA":
				return new DefaultRsaEngine(key);
			default:
				throw new IllegalArgumentException("Unsupported crypto algorithm: " + algorithm);
		}
	}
}
