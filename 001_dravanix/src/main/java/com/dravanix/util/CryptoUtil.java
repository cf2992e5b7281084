/*
 * Turns RSA keys into PEM text and back, wraps AES access keys with a recipient's RSA public key
 * as hex, and encrypts texts with AES to Base64. Encryption calls the byte methods of
 * DefaultRsaEngine or DefaultAesEngine directly. Every decryption goes through the private decrypt
 * helper, which streams the ciphertext into memory. toPEM and fromPEM form a pair, so keys written
 * by the serialize methods read back through the deserialize methods. Failures surface as
 * CryptoRuntimeException, except RSA key pair generation, which logs and returns null.
 */
package com.dravanix.util;

import com.dravanix.crypto.ICryptoEngine;
import com.dravanix.crypto.aes.DefaultAesEngine;
import com.dravanix.crypto.rsa.DefaultRsaEngine;
import com.dravanix.exception.CryptoRuntimeException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.extern.log4j.Log4j2;

import org.apache.commons.codec.DecoderException;
import org.apache.commons.codec.binary.Hex;

/**
 * RSA key pairs in PEM (X.509 public, PKCS#8 private), AES access keys wrapped with RSA as hex, and AES for texts.
 */
@Log4j2
@NoArgsConstructor(access = AccessLevel.PRIVATE)
public class CryptoUtil {

	/**
	 * One shared instance; the class keeps no instance fields, so all callers can use it.
	 */
	@Getter
	private static final CryptoUtil instance = new CryptoUtil();

	private static final String PUBLIC_KEY = "PUBLIC KEY";
	static final String PRIVATE_KEY = "PRIVATE KEY";

	/**
	 * Lower-case hex, two characters per byte, e.g. {0x0A, 0xFF} gives "0aff".
	 */
	public static String encodeToHex(byte[] bytes) {
		return Hex.encodeHexString(bytes);
	}

	/** A new RSA key pair, or null when the JVM cannot generate one. */
	public KeyPair generateRandomRSAKeyPair(int keySize) {
		try {
			KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
			// keySize is in bits, e.g. 2048. An invalid size fails with InvalidParameterException,
			// a runtime exception that passes through to the caller uncaught.
			generator.initialize(keySize);
			return generator.generateKeyPair();
		} catch (GeneralSecurityException e) {
			log.error("RSA key pair generation failed", e);
			// Callers get null here and must check for it before using the pair.
			return null;
		}
	}

	public SecretKey generateRandomAESKey(int keySize) {
		try {
			KeyGenerator generator = KeyGenerator.getInstance("AES");
			// keySize is in bits: 128, 192 or 256 for AES.
			generator.init(keySize);
			return generator.generateKey();
		} catch (GeneralSecurityException e) {
			throw new CryptoRuntimeException("AES key generation failed", e);
		}
	}

	public String serializePublicKeyToPEM(PublicKey key) {
		// getEncoded of an RSA public key is X.509 DER, which is what deserializePublicKeyFromPEM
		// expects back.
		return toPEM(PUBLIC_KEY, key.getEncoded());
	}

	public String serializePrivateKeyToPEM(PrivateKey key) {
		// getEncoded of an RSA private key is PKCS#8 DER, which is what
		// deserializePrivateKeyFromPEM expects back.
		return toPEM(PRIVATE_KEY, key.getEncoded());
	}

	public PublicKey deserializePublicKeyFromPEM(String pem) {
		try {
			// Only GeneralSecurityException is wrapped. A Base64 error from fromPEM surfaces as
			// the decoder's IllegalArgumentException.
			return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(fromPEM(pem)));
		} catch (GeneralSecurityException e) {
			throw new CryptoRuntimeException("Invalid public key", e);
		}
	}

	public PrivateKey deserializePrivateKeyFromPEM(String pem) {
		try {
			return KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(fromPEM(pem)));
		} catch (GeneralSecurityException e) {
			throw new CryptoRuntimeException("Invalid private key", e);
		}
	}

	/** The access key encrypted with the RSA public key, as hex. */
	public String encryptAccessKey(Key accessKey, PublicKey publicKey) {
		// getEncoded gives the raw AES key bytes, e.g. 16 for a 128-bit key. After RSA encryption
		// each ciphertext byte becomes two lower-case hex characters.
		return encodeToHex(new DefaultRsaEngine(publicKey).encryptBytes(accessKey.getEncoded()));
	}

	/** Opens an access key made by {@link #encryptAccessKey} with the PEM private key. */
	public SecretKey decryptAccessKey(String encryptedAccessKeyHex, String privateKeyPEM) {
		try {
			// Odd length or non-hex characters raise DecoderException, which is mapped below.
			byte[] encrypted = Hex.decodeHex(encryptedAccessKeyHex);
			// The private key PEM is parsed again on every call. The decrypted bytes are used as
			// raw AES key material, and SecretKeySpec throws IllegalArgumentException if they are
			// empty.
			return new SecretKeySpec(decrypt(new DefaultRsaEngine(deserializePrivateKeyFromPEM(privateKeyPEM)), encrypted), "AES");
		} catch (DecoderException e) {
			throw new CryptoRuntimeException("Access key is not hex", e);
		}
	}

	/** AES (CBC, PKCS5 padding, IV in front) of the bytes, as Base64. */
	public String encryptWithAESToBase64(byte[] key, byte[] plain) {
		// The key bytes are wrapped as given. The output uses the standard padded Base64 alphabet,
		// not the URL-safe one.
		return Base64.getEncoder().encodeToString(new DefaultAesEngine(new SecretKeySpec(key, "AES")).encryptBytes(plain));
	}

	public byte[] decryptWithAESFromBase64(byte[] key, String base64) {
		// Reverses encryptWithAESToBase64 with the same key bytes. The basic decoder rejects line
		// breaks and URL-safe characters with IllegalArgumentException.
		return decrypt(new DefaultAesEngine(new SecretKeySpec(key, "AES")), Base64.getDecoder().decode(base64));
	}

	static String toPEM(String type, byte[] der) {
		// The MIME encoder breaks the Base64 every 64 characters with '\n', the PEM line width.
		// For example, 294 DER bytes give 392 characters on 7 lines.
		return "-----BEGIN " + type + "-----\n" + Base64.getMimeEncoder(64, new byte[] {'\n'}).encodeToString(der)
				+ "\n-----END " + type + "-----\n";
	}

	/** The DER bytes of a PEM text (the header and footer lines are dropped). */
	static byte[] fromPEM(String pem) {
		// The regex drops the BEGIN and END marker text. The MIME decoder then skips the remaining
		// line ends, so both "\n" and "\r\n" files decode.
		return Base64.getMimeDecoder().decode(pem.replaceAll("-----[A-Z ]+-----", ""));
	}

	private static byte[] decrypt(ICryptoEngine engine, byte[] encrypted) {
		ByteArrayOutputStream plain = new ByteArrayOutputStream();
		try {
			// The whole plaintext is collected in a byte array, which suits keys and short texts.
			engine.decryptStream(new ByteArrayInputStream(encrypted), plain, false);
		} catch (IOException e) {
			throw new CryptoRuntimeException("Decryption failed", e);
		}
		return plain.toByteArray();
	}
}
