package com.dravanix.client.event;

/**
 * A listener that gets scope-aware events only when their scope id equals {@link #getScope()}.
 */
public interface IScopeAwareClientEventListener extends IClientEventListener {

	int getScope();
}
