/*
 * Scope-aware event with no fields beyond the scope id passed to the base class.
 */
package com.dravanix.client.event.impl;

import com.dravanix.client.event.AbstractScopeAwareClientEvent;

public class ClientEventUploadProcessInitiated extends AbstractScopeAwareClientEvent {

	public ClientEventUploadProcessInitiated(int scopeId) {
		super(scopeId);
	}
}
