/*
 * Immutable username and password credentials, built through Lombok's required-args constructor.
 */
package com.dravanix.security;

import java.io.Serializable;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
@Getter
public class UsernameAndPasswordCredentials implements ICredentials, Serializable {
	private static final long serialVersionUID = 6151834485840116809L;

	protected final String username;
	protected final String password;

	@Override
	public String toString() {
		// The prefix is Object's toString (class name and hash); the password is masked, so it
		// never appears in the output.
		return super.toString() + "[username=" + this.username + ", pwd=***]";
	}

}
