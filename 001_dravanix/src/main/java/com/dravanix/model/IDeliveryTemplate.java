package com.dravanix.model;

import java.util.List;

/**
 * The message and recipient addresses a delivery share was registered with.
 */
public interface IDeliveryTemplate extends IEntity {

	IMessage getMessage();

	List<String> getRecipients();
}
