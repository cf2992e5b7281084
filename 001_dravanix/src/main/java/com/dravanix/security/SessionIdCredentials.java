/*
 * Holds a session id and an anti-CSRF token as credentials, with a Lombok constructor and getters.
 */
package com.dravanix.security;

import lombok.AllArgsConstructor;
import lombok.Getter;

@AllArgsConstructor
public class SessionIdCredentials implements ICredentials {
	private static final long serialVersionUID = -4051572226911260878L;
	
	@Getter
	private String sessionId;
	@Getter
	private String antiCSRFToken;

	@Override
	public String toString() {
		return "SessionId Credentials: " + this.sessionId;
	}

}
