package com.dravanix.util;

import com.dravanix.model.IAccessDescriptor;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.util.Base64;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Hashes as lower-case hex. A hash "with type" carries its digest name in front, as in "{MD5}9e107d9d...".
 */
@NoArgsConstructor(access = AccessLevel.PRIVATE)
public class HashUtil {

	private static final SecureRandom RANDOM = new SecureRandom();

	/** Puts the digest name in front of the hex hash: "{MD5}" + hash. */
	public static String addHashType(String hash, String digestType) {
		return "{" + digestType + "}" + hash;
	}

	/** Hash with type of all bytes read from the stream; the stream is read to its end but not closed. */
	public static String createHash(InputStream stream, String digestType) throws IOException {
		return addHashType(Hex.encodeHexString(DigestUtils.digest(DigestUtils.getDigest(digestType), stream)), digestType);
	}

	/** MD5 hash with type of the file's content. */
	public static String createMD5(Path file) throws IOException {
		try (InputStream stream = Files.newInputStream(file)) {
			return createHash(stream, "MD5");
		}
	}

	/** SHA-512 hex (without type) of the UTF-8 bytes of the text, e.g. the hash of a public key PEM. */
	public static String createSHA512(String text) {
		return DigestUtils.sha512Hex(text);
	}

	/**
	 * SHA-512 hex over the stored fields of the descriptor. Client and server compute it on their copy to make sure
	 * they talk about the same descriptor before it is deleted.
	 */
	public static String createAccessDescriptorVerificationHash(IAccessDescriptor descriptor) {
		return createSHA512(String.join("|", descriptor.getUuid(), descriptor.getUserUuid(), descriptor.getAccessibleUuid(),
				descriptor.getAccessKey(), descriptor.getPublicKeyHash()));
	}

	/** Whether both are the same hash, ignoring case and a "{type}" in front of either. */
	public static boolean isHashSame(String hash, String otherHash) {
		return StringUtils.equalsIgnoreCase(removeHashType(hash), removeHashType(otherHash));
	}

	/** 16 random bytes, Base64 encoded. */
	public static String generateSalt128BitBase64Encoded() {
		byte[] salt = new byte[16];
		RANDOM.nextBytes(salt);
		return Base64.getEncoder().encodeToString(salt);
	}

	private static String removeHashType(String hash) {
		return StringUtils.startsWith(hash, "{") ? StringUtils.substringAfter(hash, "}") : hash;
	}
}
