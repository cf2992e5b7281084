/*
 * Pairs an encrypted secret-key string with its Key object; both are set in the constructor and
 * only read afterwards.
 */
package com.dravanix.security;

import java.security.Key;

import lombok.Getter;

public class TemporaryKeyCache {
    @Getter
    private String encryptedSecretKey;

    @Getter
    private Key secretKey;

    public TemporaryKeyCache(String encryptedSecretKey, Key secretKey) {
        this.encryptedSecretKey = encryptedSecretKey;
        this.secretKey = secretKey;
    }
}
