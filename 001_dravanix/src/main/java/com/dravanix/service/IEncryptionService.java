/*
 * Manages the logged-in user's access descriptors, private key, key pair and public-key lock, plus
 * a few checks by username. Access descriptors can be listed, paged, counted, saved, looked up,
 * cleaned up and deleted.
 */
package com.dravanix.service;

import com.dravanix.dto.KeyPairDTO;
import com.dravanix.model.IAccessDescriptor;

import java.util.List;

@SuppressWarnings("unused")
public interface IEncryptionService extends IService {

    List<IAccessDescriptor> findAllAccessDescriptorsOfLoggedInUser();
    List<IAccessDescriptor> findOldAccessDescriptorsOfLoggedInUser(int firstResult, int maxResults);
    /**
     * Deprecated for removal; deleteAccessDescriptorByUuid below takes a uuid instead of the
     * object.
     */
    @Deprecated(since = "4.12.0", forRemoval = true)
    void deleteAccessDescriptor(IAccessDescriptor accessDescriptor);
    void deleteAccessDescriptorByUuid(String accessDescriptorUuid);
    void removeObsoleteAccessDescriptorsForLoggedInUser();
    long countAccessDescriptorsForLoggedInUser();
    /**
     * One save variant is tied to the logged-in user; the other takes no user scope.
     */
    void saveAccessDescriptorsForLoggedInUser(List<IAccessDescriptor> accessDescriptors);
    void saveAccessDescriptors(List<IAccessDescriptor> accessDescriptors);
    IAccessDescriptor findAccessDescriptorByUuid(String accessDescriptorUuid);

    String findPrivateKeyOfLoggedInUser();
    void changePrivateKey(KeyPairDTO keyPairDTO);
    void resetKeyPairOfLoggedInUser();
    /**
     * Takes an unlock code and returns a boolean result.
     */
    boolean lockPublicKeyForLoggedInUser(String unlockCode);
    void resetPublicKeyLockForLoggedInUser();
    boolean hasUserPendingReleasableAccessDescriptors(String userName);
    boolean hasLoggedInUserPendingReleasableAccessDescriptors();
    /**
     * Takes the access key as a hex string.
     */
    String generateAccessKeyVerificationHash(String accessKeyHex);
    boolean isE2eAccount(String userName);
}
