package com.dravanix.client.event;

import lombok.Getter;

/**
 * An event bound to a scope: scope-aware listeners only get it when their scope is the same.
 */
@Getter
public abstract class AbstractScopeAwareClientEvent implements IDefaultClientEvent {

	private final int scopeId;

	protected AbstractScopeAwareClientEvent(int scopeId) {
		this.scopeId = scopeId;
	}
}
