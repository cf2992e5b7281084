package com.dravanix.crypto;

import java.io.Serializable;
import java.security.Key;

/**
 * Creates crypto engines for an algorithm name ("AES" or "RSA") and a key.
 */
public interface ICryptoFactory extends Serializable {

	ICryptoEngine createCryptoEngine(String algorithm, Key key);
}
