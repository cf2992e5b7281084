package com.dravanix.client.event;

/**
 * Base class for listeners that get the events of their types in every scope.
 */
public abstract class AbstractClientEventListener implements IClientEventListener {
}
