/*
 * Declares user group creation, lookups by uuid or name, listing of system, customizable or all
 * groups, and name-uniqueness checks, one of which also takes an API key.
 */
package com.dravanix.service.usergroup;

import com.dravanix.model.IUserGroup;

import java.util.List;

public interface IUserGroupService {
	public IUserGroup createNewUserGroup();

	public IUserGroup findUserGroupByUuid(final String uuid);

	public IUserGroup findUserGroupByName(final String name);

	public List<IUserGroup> findAllSystemGroups();

	public List<IUserGroup> findAllCustomizableGroups();

	public List<IUserGroup> findAllGroups();

	public boolean isNameUnique(final String name);

	public boolean isNameUnique(final String name, final String apiKey);
}
