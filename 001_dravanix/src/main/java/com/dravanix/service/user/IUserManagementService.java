package com.dravanix.service.user;

import com.dravanix.model.IUser;
import com.dravanix.model.IUserGroup;
import com.dravanix.service.IService;

/**
 * Contains functions to manage users and groups
 */
public interface IUserManagementService extends IService {
	/**
	 * Register a user.
	 *
	 * @param user
	 *            the user to register
	 * @param password
	 *            the password of the user, may be null
	 */
	public IUser registerUser(final IUser user, final String password);

	/**
	 * Saves the given user together with the given password.
	 */
	public IUser saveUserWithNewPassword(final IUser user, final String password);

	public IUser findUserByUuid(final String uuid);

	public IUser findUserByUsername(final String name);

	public IUser findUserByUsernameLDAPAndCreateUser(final String username);

	public IUser findUserByEmail(final String email);

	public IUserGroup findUserGroupByName(final String name);

	/**
	 * Declares a checked Exception, so every caller must handle or propagate a failed
	 * notification.
	 */
	public void sendUserDataNotification(final IUser user) throws Exception;
}
