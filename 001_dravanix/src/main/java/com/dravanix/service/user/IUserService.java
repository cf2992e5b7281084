/*
 * Declares user operations: paged listing and pattern search with sort field and direction,
 * lookups by email, username or uuid, counts by search pattern, license type or missing group
 * membership, adding users to a group, activation by code, and creating, saving or deleting users.
 */
package com.dravanix.service.user;

import com.dravanix.model.IUser;
import com.dravanix.model.IUserGroup;

import java.util.List;

public interface IUserService {
	public List<IUser> findPageOfUsers(final Integer pageNumber, final Integer pageSize, final String sortField,
			final String sortDirection);

	public List<IUser> findPageOfUsersBySearchPattern(final Integer pageNumber, final Integer pageSize,
			final String value, final String sortField, final String sortDirection);

	/** Returns the state of the given user. */
	public int checkUserState(final IUser user);

	public IUser findUserByEmail(final String email);

	public IUser findUserByUsername(final String userName);

	public IUser findUserByUuid(final String uuid);

	public void addUsersToUserGroup(final IUserGroup userGroup, final List<IUser> users);

	/**
	 * Takes the same search value as findPageOfUsersBySearchPattern but no paging or sort
	 * arguments.
	 */
	public int countUsersBySearchPattern(final String value);

	/** Counts all users with the given license type. */
	public int countUsersByLicenseType(int licenseType);

	/** Counts all users licensed for SecuRooms. */
	public int countSecuRoomsLicensedUsers();

	public int countUsersNotInGroup(final String groupUuid);

	public boolean activateUser(final String uuid, final String activationCode);

	public IUser initializeUserObject(final String uniqueUserName, final String email);

	public IUser saveUser(final IUser user);

	public void deleteUser(final String uuid);
}
