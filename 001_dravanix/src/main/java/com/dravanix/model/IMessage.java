package com.dravanix.model;

/**
 * Subject and body of a delivery. At level 30 the body is Base64 AES ciphertext, keyed by the
 * access descriptor on the message uuid.
 */
public interface IMessage extends IAccessible {

	String getSubject();

	String getBody();
}
