package com.dravanix.util;

import com.dravanix.dto.KeyPairDTO;
import com.dravanix.exception.CryptoRuntimeException;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.AEADBadTagException;
import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;

import org.apache.commons.lang3.StringUtils;

/**
 * The SecuPass protects the user's RSA private key. The stored form is "{SecuPass_v2}" + Base64(IV + AES-GCM
 * ciphertext of the PKCS#8 key), with an AES-256 key derived from SecuPass and salt by PBKDF2 (HMAC-SHA256).
 */
@NoArgsConstructor(access = AccessLevel.PRIVATE)
public class SecuPassUtil {

	public static final String SECUPASS_V2_PREFIX = "{SecuPass_v2}";
	private static final int RSA_KEY_SIZE = 2048;
	private static final int PBKDF2_ITERATIONS = 65536;
	private static final int IV_LENGTH = 12;
	private static final SecureRandom RANDOM = new SecureRandom();

	/** Whether the SecuPass matches the whole policy regex; without a regex every SecuPass is allowed. */
	public static boolean isSecuPassAllowed(String secuPass, String regex) {
		return regex == null || secuPass.matches(regex);
	}

	/** A new RSA key pair with the private key encrypted by the SecuPass. */
	public static KeyPairDTO generateKeyPairDTO(String secuPass, String salt) throws NoSuchAlgorithmException, InvalidKeySpecException {
		CryptoUtil cryptoUtil = CryptoUtil.getInstance();
		KeyPair keyPair = cryptoUtil.generateRandomRSAKeyPair(RSA_KEY_SIZE);
		return assembleKeyPairDTO(cryptoUtil.serializePublicKeyToPEM(keyPair.getPublic()),
				cryptoUtil.serializePrivateKeyToPEM(keyPair.getPrivate()), secuPass, salt);
	}

	public static KeyPairDTO assembleKeyPairDTO(String publicKeyPEM, String privateKeyPEM, String secuPass, String salt)
			throws NoSuchAlgorithmException, InvalidKeySpecException {
		return new KeyPairDTO(encryptPEMFormattedPrivateKeyWithSecuPass(privateKeyPEM, secuPass, salt), publicKeyPEM, salt);
	}

	public static String encryptPEMFormattedPrivateKeyWithSecuPass(String privateKeyPEM, String secuPass, String salt)
			throws NoSuchAlgorithmException, InvalidKeySpecException {
		byte[] iv = new byte[IV_LENGTH];
		RANDOM.nextBytes(iv);
		byte[] encrypted = crypt(Cipher.ENCRYPT_MODE, secuPass, salt, iv, CryptoUtil.fromPEM(privateKeyPEM));
		byte[] ivAndEncrypted = Arrays.copyOf(iv, IV_LENGTH + encrypted.length);
		System.arraycopy(encrypted, 0, ivAndEncrypted, IV_LENGTH, encrypted.length);
		return SECUPASS_V2_PREFIX + Base64.getEncoder().encodeToString(ivAndEncrypted);
	}

	/**
	 * The PEM private key; a wrong SecuPass throws a {@link CryptoRuntimeException}. A key stored without the prefix
	 * (before versions were marked) is read the same way.
	 */
	public static String decryptPrivateKeyWithSecuPassAndConvertToPEMFormat(String encryptedPrivateKey, String secuPass, String salt)
			throws NoSuchAlgorithmException, InvalidKeySpecException {
		byte[] ivAndEncrypted = Base64.getDecoder().decode(StringUtils.removeStart(encryptedPrivateKey, SECUPASS_V2_PREFIX));
		byte[] der = crypt(Cipher.DECRYPT_MODE, secuPass, salt, Arrays.copyOf(ivAndEncrypted, IV_LENGTH),
				Arrays.copyOfRange(ivAndEncrypted, IV_LENGTH, ivAndEncrypted.length));
		return CryptoUtil.toPEM(CryptoUtil.PRIVATE_KEY, der);
	}

	private static byte[] crypt(int mode, String secuPass, String salt, byte[] iv, byte[] input)
			throws NoSuchAlgorithmException, InvalidKeySpecException {
		PBEKeySpec spec = new PBEKeySpec(secuPass.toCharArray(), salt.getBytes(StandardCharsets.UTF_8), PBKDF2_ITERATIONS, 256);
		byte[] key = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(spec).getEncoded();
		try {
			Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
			cipher.init(mode, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, iv));
			return cipher.doFinal(input);
		} catch (AEADBadTagException e) {
			throw new CryptoRuntimeException("Wrong SecuPass", e);
		} catch (GeneralSecurityException e) {
			throw new CryptoRuntimeException("SecuPass encryption failed", e);
		}
	}
}
