package com.dravanix.model;

public interface IUser extends IRecipient {

	String getUsername();

	String getEmail();

	boolean isMemberOfRole(String roleName);

	/** Whether the user has activated SecuPass, i.e. registered a public key. */
	boolean isE2eEnabled();
}
