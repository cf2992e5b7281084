package com.dravanix.dto;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.Setter;

/** A user's key pair: the private key encrypted with the SecuPass, the public key as PEM, and the SecuPass salt. */
@Getter
@Setter
@AllArgsConstructor
public class KeyPairDTO implements Serializable {
	private static final long serialVersionUID = 1L;

	private String encryptedPrivateKey;
	private String publicKey;
	private String salt;
}
