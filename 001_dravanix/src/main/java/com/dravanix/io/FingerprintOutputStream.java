/*
 * Writes bytes through to a wrapped stream while feeding the same bytes into a MessageDigest for
 * the named algorithm, so the written data can be fingerprinted. Each write forwards to the
 * underlying stream first, updates the digest only if that write returns normally, and then marks
 * the hash as stale. getHash finalises and caches the hash on demand.
 */
package com.dravanix.io;

import com.dravanix.exception.CryptoRuntimeException;
import com.dravanix.util.HashUtil;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.apache.commons.codec.binary.Hex;

public class FingerprintOutputStream extends FilterOutputStream {

    private MessageDigest messageDigest;
    private boolean digestUpdated;
    private byte[] digest;
    private String digestType;

    public FingerprintOutputStream(OutputStream stream, String digestType) {
        super(stream);
        this.digestType = digestType;
        try {
            messageDigest = MessageDigest.getInstance(digestType);
        }
        catch (NoSuchAlgorithmException e) {
            throw new CryptoRuntimeException("Could not create " + digestType + " digest.", e);
        }
    }

    public byte[] getHash() {
        if (digestUpdated) {
            digest = messageDigest.digest();
            digestUpdated = false;
        }
        return digest;
    }

    public String getHashString() {
        byte[] hash = getHash();
        // No write has happened yet, so this returns the digest of empty input.
        if (hash == null) {
            hash = messageDigest.digest();
        }
        return HashUtil.addHashType((new String(Hex.encodeHex(hash))), digestType);
    }

    /**
     * All three write methods call out directly rather than using FilterOutputStream's default
     * chain. That chain routes array writes through write(int) and would feed each byte to the
     * digest more than once.
     */
    @Override
    public void write(byte[] buffer)
            throws IOException {
        out.write(buffer);
        messageDigest.update(buffer);
        digestUpdated = true;
    }

    @Override
    public void write(int b)
            throws IOException {
        out.write(b);
        messageDigest.update((byte) (b & 0xff));
        digestUpdated = true;
    }

    @Override
    public void write(byte[] buffer, int off, int len)
            throws IOException {
        out.write(buffer, off, len);
        messageDigest.update(buffer, off, len);
        digestUpdated = true;
    }

}
