/*
 * Account operations for the logged-in user: identity lookup, password and secu pass checks,
 * refreshing authorities and roles, password regexes and key-pair registration. Changing the secu
 * pass version or registering a key pair declares CannotChangeKeyPairException. Registration can
 * also raise AuthenticationException.
 */
package com.dravanix.service;

import com.dravanix.dto.KeyPairDTO;
import com.dravanix.exception.AuthenticationException;
import com.dravanix.exception.CannotChangeKeyPairException;
import com.dravanix.model.IUser;

public interface IAccountService extends IService {
    String getLoggedInUsername();
    IUser findLoggedInUser();
    boolean checkPasswordOfLoggedInUser(String password);
    String findSecuPassGenerationSaltOfLoggedInUser();
    void updateSecuPassVersionOfLoggedInUser(String userUuid) throws CannotChangeKeyPairException;

    void refreshAuthoritiesForLoggedInUser();
    void refreshRolesForLoggedInUser();
    String getPasswordRegex();
    String getSecupassRegex();
    void registerKeyPairForLoggedInUser(KeyPairDTO keyPair) throws AuthenticationException, CannotChangeKeyPairException;

    /**
     * Offered for both a user object and a plain username.
     */
    boolean isForcedToSetNewPassword(IUser user);
    boolean isForcedToSetNewPassword(String username);
}
