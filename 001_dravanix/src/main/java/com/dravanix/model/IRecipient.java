package com.dravanix.model;

/** Someone who can receive shares or deliveries; the public key (PEM) is set once SecuPass is active. */
public interface IRecipient extends IEntity {

	String getName();

	String getAddress();

	String getPublicKey();

	String getPublicKeyHash();

	/** The new public key (PEM) while the recipient changes the SecuPass, else null. */
	String getPublicKeyLock();
}
