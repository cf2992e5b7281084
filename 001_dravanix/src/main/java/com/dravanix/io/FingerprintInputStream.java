/*
 * Computes a message digest over every byte read through a wrapped stream, so the data can be
 * fingerprinted once reading is done. The constructor looks up the named algorithm and wraps the
 * source in a DigestInputStream that shares the same MessageDigest, so each read feeds the digest.
 * getHashString hex-encodes the hash and tags it with the algorithm name through HashUtil. The
 * hash is recomputed only after a read and is otherwise returned from the cache. Because
 * MessageDigest.digest() resets the digest, a hash taken mid-stream covers the bytes read so far,
 * and a later hash covers only the bytes read after it.
 */
package com.dravanix.io;

import com.dravanix.exception.CryptoRuntimeException;
import com.dravanix.util.HashUtil;

import java.io.IOException;
import java.io.InputStream;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import lombok.Synchronized;
import lombok.extern.log4j.Log4j2;

import org.apache.commons.codec.binary.Hex;

/**
 * Wrapper around an {@link InputStream} to create and manage a hash value as fingerprint.
 */
@Log4j2
public class FingerprintInputStream extends InputStream {

    public FingerprintInputStream(InputStream stream, String digestType) {
        try {
            messageDigest = MessageDigest.getInstance(digestType);
        }
        catch (NoSuchAlgorithmException e) {
            // An unknown algorithm name surfaces as an unchecked CryptoRuntimeException, so
            // construction fails before the source stream is wrapped.
            throw new CryptoRuntimeException("Could not create [" + digestType + "] digest.", e);
        }
        dis = new DigestInputStream(stream, messageDigest);
        this.digestType = digestType;
    }

    @Override
    public void close()
            throws IOException {
        super.close();
        dis.close();
    }

    private MessageDigest messageDigest;
    /**
     * Set by every read method, even a read that returns -1 at end of stream, and cleared in
     * getHash once the digest is finalised; skip, mark and reset leave it untouched.
     */
    private boolean digestUpdated;
    private byte[] digest;
    private DigestInputStream dis;
    private String digestType;

    /**
     * @return hash value of read data.
     */
    @Synchronized
    private byte[] getHash() {
        if (digestUpdated) {
            digest = messageDigest.digest();
            log.debug("Digest was updated since last call - new value '{}'", digest);
            digestUpdated = false;
        }
        return digest;
    }

    /**
     * @return string value of hash using the digest configured
     */
    public String getHashString() {
        return HashUtil.addHashType((new String(Hex.encodeHex(getHash()))), digestType);
    }

    @Override
    public int available()
            throws IOException {
        return dis.available();
    }

    @Override
    public long skip(long n)
            throws IOException {
        return dis.skip(n);
    }

    @Override
    public synchronized void reset()
            throws IOException {
        dis.reset();
    }

    @Override
    public boolean markSupported() {
        return dis.markSupported();
    }

    @Override
    public synchronized void mark(int readLimit) {
        dis.mark(readLimit);
    }

    @Override
    public int read()
            throws IOException {
        digestUpdated = true;
        return dis.read();
    }

    @Override
    public int read(byte[] buffer, int offset, int length)
            throws IOException {
        digestUpdated = true;
        return dis.read(buffer, offset, length);
    }

    @Override
    public int read(byte[] buffer)
            throws IOException {
        digestUpdated = true;
        return dis.read(buffer);
    }

    @Override
    public String toString() {
        return dis.toString();
    }

}
