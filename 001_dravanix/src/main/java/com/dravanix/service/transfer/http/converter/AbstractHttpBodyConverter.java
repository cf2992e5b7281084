/*
 * Holds the event publisher that body converters share; the constructor rejects null, so
 * subclasses can call getPublisher() and publish events without their own null checks.
 */
package com.dravanix.service.transfer.http.converter;

import com.dravanix.client.event.IClientEventPublisher;
import com.dravanix.util.Assert;

/**
 * Provides a {@link IClientEventPublisher} instance to the implementations and using implementations
 *
 */
public abstract class AbstractHttpBodyConverter implements IHttpBodyConverter {

	private IClientEventPublisher publisher;
	
	public AbstractHttpBodyConverter(IClientEventPublisher publisher) {
		
		// A missing publisher fails at construction rather than at a later publish, because
		// getPublisher() hands the field out unchecked.
		Assert.notNull(publisher, "Publisher may not be null!");
		this.publisher = publisher;
	}
	
	// ------------------------------------------------------------------------------------------
	// getter
	// ------------------------------------------------------------------------------------------
	public IClientEventPublisher getPublisher() {
		return publisher;
	}
}
