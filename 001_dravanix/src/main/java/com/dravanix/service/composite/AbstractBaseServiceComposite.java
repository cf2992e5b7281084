package com.dravanix.service.composite;

import com.dravanix.client.IClientContext;
import com.dravanix.client.event.IClientEventListener;
import com.dravanix.client.event.IDefaultClientEvent;

/**
 * Parent class, which registers the composite on the bus, to receive events.
 */
public abstract class AbstractBaseServiceComposite
		implements IServiceComposite, IClientEventListener {

	protected IClientContext clientContext;

	/**
	 * Each composite registers itself as a listener when constructed and stays registered until
	 * dispose is called. The context must not be null.
	 */
	protected AbstractBaseServiceComposite(final IClientContext clientContext) {
		this.clientContext = clientContext;
		this.clientContext.getPublisher().registerListener(this);
	}

	protected void dispose() {
		clientContext.getPublisher().unregisterListener(this);
	}

	/**
	 * Subclasses override this to subscribe. An empty array means no events are delivered.
	 */
	@Override
	public Class<? extends IDefaultClientEvent>[] getEventTypes() {
		// by default, no event types are defined
		return new Class[0];
	}

	@Override
	public void onEventFired(final IDefaultClientEvent event) {
	}
}
