/*
 * Checks login from both sides: valid credentials return a user whose username and display name
 * are filled, and a wrong password makes the context's user lookup throw the basic-authentication
 * exception.
 */
package com.dravanix.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.dravanix.client.exception.BasicAuthenticationRuntimeException;
import com.dravanix.dto.UserDTO;
import com.dravanix.testsupport.StandIn;

import org.junit.jupiter.api.Test;

/** The login of the login dialog (AuthenticationRunner.doAuthentication) against the stand-in. */
class LoginTest {

	@Test
	void userComesBackWithName() throws Exception {
		UserDTO user = StandIn.login("alice", "alice").getUser();
		assertEquals("alice", user.getUsername());
		assertEquals("Alice Example", user.getName());
	}

	@Test
	void wrongPasswordFails() throws Exception {
		// Creating the context with a wrong password must not fail yet, since it happens outside
		// assertThrows; the failure is expected only once the user is fetched.
		IClientContext ctx = StandIn.context("alice", "wrong");
		assertThrows(BasicAuthenticationRuntimeException.class, () -> ctx.getUser(true));
	}
}
