package com.dravanix.io;

import com.dravanix.exception.CryptoRuntimeException;
import com.dravanix.util.PasswordUtil;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.spec.SecretKeySpec;

/**
 * This input stream allow AES decryption.
 */
public class DecryptionInputStream extends InputStream {

    private static final int PASSWORD_LENGTH = 16;

    private CipherInputStream targetStream;

    /**
     * Creates a new AES decryption stream based on a given stream.
     *
     * @param password  the secret.
     * @param inputStream the stream to wrap
     */
    public DecryptionInputStream(String password, InputStream inputStream) {
        this(PasswordUtil.preparePasswordLength(password, PASSWORD_LENGTH), inputStream, "AES");
    }

    /**
     * Creates a new decryption stream based on a given stream.
     *
     * @param secret  the secret.
     * @param inputStream the stream to wrap
     * @param algorithm the algorithm to use like AES
     */
    public DecryptionInputStream(String secret, InputStream inputStream, String algorithm) {

        Cipher cipher;
        try {
            cipher = Cipher.getInstance(algorithm);
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), algorithm));
        } catch (Exception e) {
            throw new CryptoRuntimeException("Could not create cipher for algorithm: " + algorithm + ".", e);
        }

        this.targetStream = new CipherInputStream(inputStream, cipher);
    }

    @Override
    public int available() throws IOException {
        return targetStream.available();
    }


    @Override
    public void close() throws IOException {
        targetStream.close();
    }

    @Override
    public synchronized void mark(int readLimit) {
        targetStream.mark(readLimit);
    }

    @Override
    public boolean markSupported() {
        return targetStream.markSupported();
    }

    @Override
    public int read() throws IOException {
        return targetStream.read();
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        return targetStream.read(b, off, len);
    }

    @Override
    public int read(byte[] b) throws IOException {
        return targetStream.read(b);
    }

    @Override
    public synchronized void reset() throws IOException {
        targetStream.reset();
    }

    @Override
    public long skip(long n) throws IOException {
        return targetStream.skip(n);
    }

}
