/*
 * Tests that the standalone parameter provider reads its values from the query of a start URI
 * passed as its first argument, and that the upload ticket can be read only once.
 */
package com.dravanix.client.clients.parameters;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.dravanix.testsupport.LocalConfig;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class StandaloneParamProviderTest {

	/**
	 * Runs once for the class, before any provider is created.
	 */
	@BeforeAll
	static void tempHome() {
		LocalConfig.useTempHome();
	}

	/** The start URI's query gives the server, locale, tab and node to open. */
	@Test
	void theStartUriGivesItsParameters() {
		StandaloneParamProvider provider = new StandaloneParamProvider(new String[] {
				"dravanix://open?dravanixBaseUrl=http://localhost:8080&locale=de&activeTab=upload&nodeUUID=n1" });

		assertEquals("http://localhost:8080", provider.getParameter("dravanixBaseUrl"));
		assertEquals("de", provider.getParameter("locale"));
		assertEquals("upload", provider.getParameter("activeTab"));
		assertEquals("n1", provider.getParameter("nodeUUID"));
	}

	@Test
	void theUploadTicketIsGivenOnTheFirstReadOnly() {
		StandaloneParamProvider provider = new StandaloneParamProvider(new String[] { "dravanix://open?dravanixUploadTicketUuid=t1" });

		assertEquals("t1", provider.getParameter("dravanixUploadTicketUuid"));
		// The second read of the ticket gives null, so a caller must keep the value from its first
		// read.
		assertNull(provider.getParameter("dravanixUploadTicketUuid"));
	}
}
