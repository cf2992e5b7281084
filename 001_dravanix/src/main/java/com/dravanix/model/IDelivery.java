package com.dravanix.model;

/**
 * One recipient's delivery of a delivery share.
 */
public interface IDelivery extends IEntity {

	IUser getSender();

	IRecipient getRecipient();

	IMessage getMessage();
}
