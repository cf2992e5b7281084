package com.dravanix.model;

/**
 * The share holding the files of a delivery; its members are the recipients. Dates are epoch
 * milliseconds, the expiration period is in milliseconds.
 */
public interface IDeliveryShare extends IShare {

	long getCreatedDate();

	/** Equal to the created date when the share does not expire (the client then shows no expiry). */
	long getExpirationDate();

	/** The expiry duration the share was created with. */
	long getExpirationPeriod();

	IDeliveryTemplate getDeliveryTemplate();
}
