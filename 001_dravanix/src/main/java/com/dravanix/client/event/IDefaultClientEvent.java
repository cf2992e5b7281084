package com.dravanix.client.event;

/**
 * Marker for every event sent through the {@link IClientEventPublisher}.
 */
public interface IDefaultClientEvent {
}
