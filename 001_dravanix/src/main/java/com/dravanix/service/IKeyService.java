package com.dravanix.service;

import com.dravanix.model.IAccessDescriptor;

/**
 * Lookups without a user argument always work on the logged-in user. Creation and the access check
 * take an explicit user uuid. Descriptors are created from a value and a hash supplied by the
 * caller.
 */
public interface IKeyService extends IService {
    
    /**
     * Creates an AccessDescriptor for an accessible uuid for an user uuid.
     *
     * @param accessibleUuid
     * @param userUuid
     * @param accessDescriptorValue
     * @param accessDescriptorHash
     * @return A new access descriptor.
     */
    IAccessDescriptor createAccessDescriptorForAccessibleUuid(String accessibleUuid, String userUuid, String accessDescriptorValue, String accessDescriptorHash);

    /**
     * Finds the AccessDescriptor for the accessible for the current logged in user.
     *
     * @param accessibleUuid
     * @return The access descriptor.
     */
    IAccessDescriptor findAccessDescriptorForAccessibleByAccessibleUuidAndLoggedInUser(String accessibleUuid);

    /**
     * Finds the PrivateKey for the current logged in user.
     *
     * @return The private key.
     */
    String findPrivateKeyOfLoggedInUser();

    /**
     * Finds the PublicKeyHash for the current logged in user.
     *
     * @return The public key hash.
     */
    String findPublicKeyHashOfLoggedInUser();

    /**
     * Finds the generation salt for secu pass hash of the
     * current logged in user.
     *
     * @return The generation salt.
     */
    String findSecuPassGenerationSaltOfLoggedInUser();

    /**
     * Checks if the given user has been granted access to the accessible.
     * @param accessibleUuid
     * @param userUuid
     * @return True if user has access, else false.
     */
    boolean hasUserAccessDescriptorForAccessible(String accessibleUuid,String userUuid);
}
