/*
 * Declares how access to IAccessible objects is managed: finding, creating and granting
 * IAccessDescriptor records, and turning them into java.security.Key values. Several methods act
 * on the logged-in user and take no user argument. Others name recipients, an owner or an
 * introduction string explicitly. Extending Serializable makes every implementation Serializable
 * by type.
 */
package com.dravanix.security;

import com.dravanix.model.IAccessDescriptor;
import com.dravanix.model.IAccessible;
import com.dravanix.model.IRecipient;
import com.dravanix.model.IUser;

import java.io.Serializable;
import java.security.Key;
import java.util.Collection;
import java.util.List;

public interface IAccessManager extends Serializable {
    IAccessDescriptor findAccessDescriptorForLoggedInUser(IAccessible accessible);

    Key findCachedAccessKey(IAccessible accessible, String encryptedAccessKey);

    IAccessDescriptor grantLoggedInUserAccess(IAccessible accessible);

    void grantAccess(IAccessible node, Collection<IRecipient> recipients, String introduction);

    void grantAccess(IAccessible node, IRecipient recipient, String introduction);

    IAccessDescriptor createAccessDescriptorForUser(String accessibleOwnerUuid, String accessibleUuid, String recipientUuid, String encryptedAccessKey);

    /**
     * Unlike the other grant methods, this one also takes a private key, passed as a plain
     * unencrypted String.
     */
    void grantAdditionalAccess(List<IAccessible> accessibles, IRecipient recipient, String introduction, String unencryptedPrivateKey);

    void setOwner(IUser user);

    Key extractAccessKey(IAccessDescriptor accessDescriptor, String introduction);

    boolean isNodeReleasedForLoggedInUser(IAccessible node);

    void clearSecretKeyCaches();
}
