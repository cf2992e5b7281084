/*
 * Carries one string, updateAvailable, which the all-args constructor sets and the no-args
 * constructor leaves null.
 */
package com.dravanix.client.swing.util;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;

@NoArgsConstructor
@AllArgsConstructor
public class CompatibilityResponse {

	public static final String DOWNGRADE = "downgrade";

	@Getter
	private String updateAvailable;
}
