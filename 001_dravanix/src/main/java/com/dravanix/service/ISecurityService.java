package com.dravanix.service;

import com.dravanix.dto.UserDTO;
import com.dravanix.dto.UserInfoDTO;
import com.dravanix.model.IAccessDescriptor;
import com.dravanix.model.IRole;
import com.dravanix.model.IUser;
import com.dravanix.model.IUserGroup;

import java.util.List;
import java.util.Set;

/**
 * User, user group, role, password, access key and two-factor settings. Several save methods must
 * not be used on a user already persisted in the database, so callers must pick the variant that
 * matches whether the user exists yet.
 */
public interface ISecurityService extends IService {

    /**
     * Change the password of the currently logged in user.
     * To be called when the tenant wants to change his own password.
     *
     * @param newPassword the new password to set
     * @return true if password was changed successfully, otherwise false
     */
    boolean changePasswordOfLoggedInUser(String newPassword);

    /**
     * Check if the value matches the current password of the user.
     *
     * @param value            Password to check
     * @param userUuid         Active user
     * @return true if they match
     */
    boolean checkValueMatchesCurrentPasswordOfUser(String value, String userUuid);

    /**
     * Hash the given password and check it matches a given secret hash.
     *
     * @param password         Password to verify
     * @param secretPasswordHash     Hash of the password stored in the database
     * @return true if they match
     */
    boolean comparePasswordHashOfUserByUuid(String password, String secretPasswordHash);

    /**
     * Takes only the candidate password, with no user or stored hash, unlike the two match checks
     * above.
     */
    boolean isPasswordValid(String password);

    /**
     * Create a new PasswordResetTicket for a given username and send an email with further instructions.
     *
     * @param username Username of the user to reset the password for
     */
    void createAndSendPasswordResetTicket(String username);

    /**
     * Create a new EmailUpdateTicket for a given user uuid/new email.
     * @param user - User to change the email for
     * @param email - New email
     */
    void createAndSendEmailUpdateTicket(UserDTO user, String email);

    /**
     * Removes only the usergroup.
     *
     * @param userGroupUuid UUid of the group
     */
    void deleteUserGroup(String userGroupUuid);

    /**
     * Get all {@link IAccessDescriptor}s ordered by creation date descending of a user.
     *
     * @param userUuid UUID of the user to query
     * @return List of found access keys
     */
    List<IAccessDescriptor> findAllAccessKeysForUser(String userUuid);

    /**
     * Fetch a paginated list of AccessKeys for a user. The keys are ordered by creation date
     * ascending, meaning older keys get returned first. The list of returned keys is also limited by a given
     * optional key type filter.
     *
     * @param userUuid UUID of the user to query.
     * @param type      Valid accesskey type to filter for.
     * @param page      The page number. Starts at 0.
     * @param pageSize  The amount of keys to be returned per page.
     * @return A paginated list of access keys.
     */
    List<IAccessDescriptor> findOldAccessKeysForUser(String userUuid, String type, int page, int pageSize);

    /**
     * Check if the given user's rights in all the usergroups currently unallowed him to change his own password.
     *
     * @param user The current user
     * @return false if the user had group rights, true otherwise
     */
    boolean hasRestrictedAccessOnUserGroups(IUser user);

    /**
     * Find an IRole by name.
     *
     * @param roleName Name of the role to find.
     * @return The requested IRole.
     */
    IRole findRoleByName(String roleName);

    /**
     * Loads a {@link UserInfoDTO} dto from the given userUuid.
     *
     * @param userUuid The userUuid.
     * @return The {@link UserInfoDTO}
     */
    UserInfoDTO findUserInfoByUuid(String userUuid);

    /**
     * Find the users of the given user group.
     *
     * @param userGroup The user group
     * @return List of users
     */
    List<IUser> findUsersByUserGroup(IUserGroup userGroup);

    /**
     * Find the users of the given user group matching the given search phrase.
     *
     * @param userGroup     The user group
     * @param searchPattern Search phrase to search by
     * @return List of users
     */
    List<IUser> findUsersByUserGroupSearchByPattern(IUserGroup userGroup, String searchPattern);

    /**
     * Check if there is already someone using the given email address. Does (ignore) case.
     *
     * @param mailAddress EMail address to check
     * @return true if it is already been used, otherwise false.
     */
    boolean isEmailAddressAlreadyInUse(String mailAddress);

    /**
     * Check if there is already someone using the given username
     *
     * @param username Username to check
     * @return true if it is already been used, otherwise false.
     */
    boolean isUsernameAlreadyInUse(String username);

    /**
     * Save the given {@link IUser} and registers him with the given password.
     * @param user - Tenant data to be saved
     * @param password - New password for the user
     * @param sendConfirmation - Flag if a registration confirmation email should be sent to the user
     */
    void registerNewUser(IUser user, String password, boolean sendConfirmation);

    /**
     * Remove a list of tenants from a usergroup.
     *
     * @param userGroup    The user group to remove the users from.
     * @param users The users to be removed.
     */
    void removeUsersFromUserGroup(IUserGroup userGroup, List<IUser> users);

    /**
     * Generate a new set of AccessKey objects for the sole Tenant.
     * The currently existing set of keys will be deleted.
     *
     * @param userUuid UUID of the tenant.
     */
    void resetKeyPairOfUser(String userUuid);

    /**
     * Persists a given phone number for a user.
     *
     * @param user  The user to save the phone number for.
     * @param phone The phone number.
     */
    void savePhoneForUser(IUser user, String phone);

    /**
     * Save the given {@link IUserGroup} and its {@link IRole}s.
     * This method is needed to make sure, the given roles are not interfered with the current state of the
     * repository. The duplication check uses its ID to find out if the role is already in the repository
     * and gets its saved data.
     * Roles are replaced if the role can not be resolved based on its id.
     *
     * @param userGroup - The {@link IUserGroup} to be saved
     * @return The saved entity
     */
    IUserGroup saveUserGroup(IUserGroup userGroup);

    /**
     * Save the given {@link IUserGroup} and a list of roles for it.
     * The old role mappings will be deleted in favor for the new ones.
     *
     * @param userGroup - The UserGroup to be saved
     * @param roles     - The assigned roles for the user group on the system
     * @return The saved entity
     */
    IUserGroup saveUserGroup(IUserGroup userGroup, Set<IRole> roles);

    /**
     * Save the given {@link IUser} with the given password.
     * Do NOT use this method if the {@link IUser} data was already persisted in the database!
     * The password and the default rights will be set but the tenant won't be notified via email about this.
     *
     * @param user Tenant data to be saved
     * @param independentPassword Password for the tenant
     */
    IUser saveUserInitiatedByAdminWithNewPassword(IUser user, String independentPassword);

    /**
     * Save the given {@link IUser}.
     * Do NOT use this method if the {@link IUser} data was already persisted in the database!
     * This will also generate random passwords for the tenant and ist UserGroup
     *
     * @param user Tenant data to be saved
     */
    IUser saveUserInitiatedByAdmin(IUser user);

    /**
     * Set the new password for the given {@link IUser}. This method will save the tenant
     * in the system repository.
     * Do NOT use this method if the {@link IUser} data was already persisted in the database!
     * This will only set the frist generated internal password, to be able to find the tenant
     * and keep the {@link IUser} consistent with the database.
     *
     * @param user     User of the system
     * @param password New password.
     *
     * @return IUser User data instance.
     */
    IUser saveUserWithNewPassword(IUser user, String password);

    /**
     * This method will send an email informing the user, that he/she just has been created via invitation by another user
     */
    void sendUserCreatedNotificationToLoggedInUser();

    /**
     * This method sends an email reflecting the updated data of the {@link IUser} to the own user
     * (for own data maintenance) or to an administrator to document the changes of the {@link IUser}.
     *
     * @param user User to get information there was an update of
     */
    void sendUserDataNotification(IUser user);

    /**
     * Returns nothing, unlike setLanguageOnUser below, so callers keep working with their own user
     * reference.
     */
    void setForceNewPasswordDateOnUserAndSave(IUser user, long newDate);
    /**
     * Returns an IUser, while the AndSave variants return void. Here the user comes first and the
     * language second.
     */
    IUser setLanguageOnUser(IUser user, String language);

    /**
     * obligatoryUser is the flag value to set on the user before it is saved.
     */
    void setTfaObligationOnUserAndSave(IUser user, boolean obligatoryUser);

    /**
     * Argument order is language then userUuid, the reverse of setLanguageOnUser. Both are
     * Strings, so a swapped call still compiles and fails only at runtime.
     */
    void setLanguageOnUserAndSave(String language, String userUuid);

    /**
     * Save the given new password for the given {@link IUser}.
     *
     * @param user     User data to be saved
     * @param password New password to be saved
     */
    void setNewPasswordOnForcedUserAndSave(IUser user, String password);

    /**
     * Update the ranks of user groups.
     *
     * @param userGroupUuid Group, permissions of users who will be changed
     * @param userGroupRanks Colon separated permissions in this format <groupuuid>:<rank>:<groupuuid>:<rank>...
     */
    void updateUserGroupRanks(String userGroupUuid, String userGroupRanks);

    /**
     * Update the roles of the given {@link IUserGroup}.
     *
     * @param userGroup target for the role assignment
     * @param roles     roles to assign
     * @return The updated {@link IUserGroup}
     */
    IUserGroup updateUserGroupRoles(IUserGroup userGroup, Set<IRole> roles);

    /**
     * The parameter is typed IUser even though it is named userDTO.
     */
    void updateUsernameAndPasswordOfLoggedInUser(IUser userDTO, String password);

    /**
     * Combines the obligation check with the user having no phone; see savePhoneForUser for
     * setting one.
     */
    boolean isTfaObligatedUserWithoutPhone(IUser user);

    /**
     * Takes the user object rather than a UUID, like isTfaObligatedUserWithoutPhone above.
     */
    boolean checkTfaObligationForUser(IUser user);

    /**
     * Checks whether the dependencies of the given role are fulfilled by the user group.
     */
    boolean checkRoleDependenciesFulfilled(IUserGroup userGroup, String roleName);

    /**
     * Replace the type the given {@link IUserGroup} participates in.
     *
     * @param userGroup - The {@link IUserGroup} to be updated
     * @return The updated entity.
     */
    IUserGroup updateUserGroupType(IUserGroup userGroup);

}
