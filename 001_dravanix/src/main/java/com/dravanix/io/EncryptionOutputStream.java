package com.dravanix.io;

import com.dravanix.util.PasswordUtil;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.crypto.spec.SecretKeySpec;

/**
 * This output stream allow AES encryption.
 */
public class EncryptionOutputStream extends OutputStream {

    private static final int PASSWORD_LENGTH = 16;

    private CipherOutputStream outputStream;

    /**
     * Creates a new AES encryption stream based on a given stream.
     *
     * @param password        the secret.
     * @param targetStream the stream to wrap.
     */
    public EncryptionOutputStream(String password, OutputStream targetStream) {
        this(PasswordUtil.preparePasswordLength(password, PASSWORD_LENGTH), targetStream, "AES");
    }

    /**
     * Creates a new encryption stream based on a given stream.
     *
     * @param password        the secret.
     * @param targetStream the stream to wrap.
     * @param algorithm    the algorithm to use like AES
     */
    public EncryptionOutputStream(String password, OutputStream targetStream, String algorithm) {
        Cipher cipher;
        try {
            cipher = Cipher.getInstance(algorithm);
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(password.getBytes(StandardCharsets.UTF_8), algorithm));

        } catch (Exception e) {
            throw new RuntimeException("Could not create cipher: " + e.getMessage() + ". Wrong Java version?", e);
        }

        this.outputStream = new CipherOutputStream(targetStream, cipher);
    }

    @Override
    public void close() throws IOException {
        outputStream.close();
    }

    @Override
    public void flush() throws IOException {
        outputStream.flush();
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        outputStream.write(b, off, len);
    }

    @Override
    public void write(byte[] b) throws IOException {
        outputStream.write(b);
    }

    @Override
    public void write(int b) throws IOException {
        outputStream.write(b);
    }
}
