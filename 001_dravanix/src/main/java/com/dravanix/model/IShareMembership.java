/*
 * A membership entity holding its member, an owner flag, a state and when that state changed.
 */
package com.dravanix.model;

public interface IShareMembership extends IEntity {

	IShareMember getShareMember();

	boolean isOwner();

	int getState();

	long getStateChangedTimestamp();
}
