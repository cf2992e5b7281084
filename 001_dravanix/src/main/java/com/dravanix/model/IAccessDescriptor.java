package com.dravanix.model;

/** The access key of an accessible, encrypted with the public key of one user. */
public interface IAccessDescriptor extends IEntity {

	String getUserUuid();

	/** The RSA-encrypted access key as hex. */
	String getAccessKey();

	/** The hash of the public key the access key is encrypted with. */
	String getPublicKeyHash();

	String getAccessibleUuid();
}
