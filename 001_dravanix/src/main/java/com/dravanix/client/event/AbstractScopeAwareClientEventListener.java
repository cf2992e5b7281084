package com.dravanix.client.event;

/**
 * Base class for listeners bound to one event scope.
 */
public abstract class AbstractScopeAwareClientEventListener implements IScopeAwareClientEventListener {

	private final int scope;

	protected AbstractScopeAwareClientEventListener(int scope) {
		this.scope = scope;
	}

	@Override
	public int getScope() {
		return scope;
	}
}
