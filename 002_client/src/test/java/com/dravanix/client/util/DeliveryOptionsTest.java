/*
 * Tests that SecurityLevelHolder and DeliveryCleanupHolder derive the Send tab's choices from
 * server settings: settings() builds a fake IConfigService from key/value pairs, each holder reads
 * it in its constructor, and the asserts check the allowed levels and the expiry range and whether
 * it can be customized.
 */
package com.dravanix.client.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dravanix.service.IConfigService;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

/** The security levels and expiry periods the server settings allow the Send tab. */
class DeliveryOptionsTest {

	/** Server settings as IConfigService.findValueString/findValueBoolean answer them (null when unset). */
	private static IConfigService settings(Object... keysAndValues) {
		Map<String, Object> values = new HashMap<>();
		// Arguments come in key/value pairs; an odd count makes the read at i + 1 throw
		// ArrayIndexOutOfBoundsException.
		for (int i = 0; i < keysAndValues.length; i += 2) {
			values.put((String) keysAndValues[i], keysAndValues[i + 1]);
		}
		// Every method of the proxy answers with the map entry for its first argument, so an unset
		// key yields null and a method called without arguments would fail on the null args array.
		return (IConfigService) Proxy.newProxyInstance(IConfigService.class.getClassLoader(), new Class<?>[] { IConfigService.class },
				(proxy, method, args) -> values.get(args[0]));
	}

	@Test
	void onlyLevelsSwitchedOnAreAllowed() {
		// As the expectations read, level 0 goes with key ...1, 10 with the unset key ...2, 20
		// with ...3 and 30 with ...4.
		SecurityLevelHolder holder = new SecurityLevelHolder(
				settings("dravanix.allow.security.level.1", false, "dravanix.allow.security.level.3", true, "dravanix.allow.security.level.4", true));
		assertFalse(holder.isSecurityLevelAllowed(0));
		assertFalse(holder.isSecurityLevelAllowed(10)); // not set at all
		assertTrue(holder.isSecurityLevelAllowed(20));
		assertTrue(holder.isSecurityLevelAllowed(30));
	}

	@Test
	void expiryFollowsCleanupSettings() {
		// The limits are given as strings ("30", "1") and come back as the ints 30 and 1.
		DeliveryCleanupHolder all = cleanup(true, true, true);
		assertEquals(30, all.getMax());
		assertEquals(1, all.getMin());
		assertTrue(all.isExpirationCustomizable());
		// With custom expiry off the maximum stays 30 but can no longer be changed.
		DeliveryCleanupHolder fixed = cleanup(true, true, false);
		assertEquals(30, fixed.getMax());
		assertFalse(fixed.isExpirationCustomizable());
		// without group or global cleanup a delivery does not expire (period 0: "unlimited")
		assertEquals(0, cleanup(true, false, true).getMax());
		assertEquals(0, cleanup(false, true, true).getMax());
	}

	private static DeliveryCleanupHolder cleanup(boolean global, boolean group, boolean custom) {
		return new DeliveryCleanupHolder(settings("dravanix.delivery.cleanup.expiration.max", "30", "dravanix.delivery.cleanup.expiration.min", "1",
				"dravanix.delivery.cleanup.global.enabled", global, "dravanix.delivery.cleanup.enabled", group,
				"dravanix.delivery.cleanup.expiration.custom.enabled", custom));
	}
}
