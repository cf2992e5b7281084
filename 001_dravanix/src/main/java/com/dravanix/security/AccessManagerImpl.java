/*
 * Keeps a symmetric AES access key per accessible and shares it by storing access descriptors
 * through the key service, each holding the key RSA-encrypted and hex-encoded for one user. A read
 * goes from findCachedAccessKey to the logged-in user's descriptor and then to the in-memory map
 * of plain keys. On a miss it decrypts with the caller's private key, first creating a fresh key
 * for the logged-in user when no keyed descriptor exists. Granting recovers each accessible's key
 * the same way and re-encrypts it under each recipient's public key and, when present, under their
 * public-key lock. When no recipient has a public key, the grant falls back to the logged-in user.
 * New keys for the logged-in user are encrypted with the owner's public key.
 */
package com.dravanix.security;

import com.dravanix.crypto.ICryptoEngine;
import com.dravanix.crypto.ICryptoFactory;
import com.dravanix.crypto.rsa.DefaultRsaEngine;
import com.dravanix.dto.AccessDescriptorDTO;
import com.dravanix.model.IAccessDescriptor;
import com.dravanix.model.IAccessible;
import com.dravanix.model.IRecipient;
import com.dravanix.model.IUser;
import com.dravanix.service.IKeyService;
import com.dravanix.util.Assert;
import com.dravanix.util.CryptoUtil;
import com.dravanix.util.HashUtil;

import java.security.Key;
import java.security.PublicKey;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import lombok.Setter;
import lombok.extern.log4j.Log4j2;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Manager class for managing access keys on accessible (parcels, deliverables, ..)
 */
@Log4j2
public class AccessManagerImpl implements IAccessManager {

    /**
     * Bit length passed to the AES key generator for every new access key.
     */
    private static final int KEY_LENGTH = 256;
    private static final long serialVersionUID = -2465127112141730420L;
    private static final String NOT_NULL = "Accessible may not be null!";

    private ICryptoFactory cryptoFactory;
    /**
     * Filled on first use by getLoggedInUserPublicKeyHash and kept for the lifetime of the
     * instance; clearSecretKeyCaches does not reset it.
     */
    private String publicKeyHash;
    private transient IKeyService keyService;
    /**
     * Maps each descriptor to the plain form of the key it holds encrypted; lookups rely on the
     * descriptor's equals and hashCode. findCachedAccessKey, grantAccess and grantAdditionalAccess
     * synchronize on this map.
     */
    private Map<IAccessDescriptor, Key> descriptorToAccessKeyMap = new HashMap<>();
    /**
     * Encrypts with the owner's public key; it is built lazily and is transient, so it is rebuilt
     * on demand after clearSecretKeyCaches or deserialization.
     */
    private transient ICryptoEngine publicKeyRSAEngine;

    @Setter
    private IUser owner;

    public AccessManagerImpl(ICryptoFactory cryptoFactory, IKeyService keyService, IUser owner) {
        Assert.notNull(owner, "Owner may not be null!");
        Assert.notNull(cryptoFactory, "Crypto factory may not be null!");
        this.owner = owner;
        this.cryptoFactory = cryptoFactory;
        this.keyService = keyService;
    }

    @Override
    public void clearSecretKeyCaches() {
        // After clearing, the next findCachedAccessKey decrypts the key again with the caller's
        // private key.
        descriptorToAccessKeyMap.clear();
        publicKeyRSAEngine = null;
    }

    /**
     * Creates access descriptor to allow given user access an accessible.
     */
    @Override
    public IAccessDescriptor createAccessDescriptorForUser(String userUuid, String accessKey, String publicKeyHash,
                                                     String accessibleUuid) {
        log.debug("Creating access descriptor for accessible [{}] for user [{}]", accessibleUuid, userUuid);
        // Passes the access key through unchanged and adds nothing to the key cache.
        IAccessDescriptor result = keyService
                .createAccessDescriptorForAccessibleUuid(userUuid, accessKey, publicKeyHash, accessibleUuid);
        return result;
    }

    /**
     * Extracts the secret access key from the accessible using the non-encrypted private key
     */
    private Key extractAccessKey(IAccessible accessible, String privateKey) {
        log.info("Extracting access key for accessible [{}]", accessible.getUuid());
        IAccessDescriptor descriptor = findAccessDescriptorForLoggedInUser(accessible);
        // A missing descriptor, or one without a key, is replaced by granting the logged-in user a
        // fresh random key, which is then decrypted below; so the first access to an accessible
        // creates its key.
        if ((descriptor == null) || (StringUtils.isEmpty(descriptor.getAccessKey()))) {
            log.info("Owner has no access descriptor so far for this deliverable -> Create a new one");
            descriptor = grantLoggedInUserAccess(accessible);
        }
        return extractAccessKey(descriptor, privateKey);
    }

    @Override
    public Key extractAccessKey(IAccessDescriptor descriptor, String privateKey) {
        // Decrypts the hex-encoded, RSA-encrypted key stored in the descriptor with the given
        // private key; the cache is not consulted.
        return CryptoUtil.getInstance().decryptAccessKey(descriptor.getAccessKey(), privateKey);
    }

    /**
     * Finds the access descriptor for the current user if it exists
     *
     * @return the access descriptor for the given accessible and the current logged in user. Returns null in case no
     * such access descriptor exists!
     */
    @Override
    public IAccessDescriptor findAccessDescriptorForLoggedInUser(IAccessible accessible) {
        Assert.notNull(accessible, NOT_NULL);
        return findAccessDescriptorForLoggedInUser(accessible.getUuid());
    }

    /**
     * Finds the access descriptor for the current user if it exists
     *
     * @return the access descriptor for the given accessible and the current logged in user. Returns null in case no
     * such access descriptor exists!
     */
    protected IAccessDescriptor findAccessDescriptorForLoggedInUser(String accessibleUuid) {
        Assert.notNull(accessibleUuid, "AccessibleUuid may not be null");
        return keyService.findAccessDescriptorForAccessibleByAccessibleUuidAndLoggedInUser(accessibleUuid);
    }

    @Override
    public Key findCachedAccessKey(IAccessible accessible, String privateKey) {
        // The cache is keyed by the logged-in user's descriptor, so the service lookup runs on
        // every call, even on a hit. On a miss the key is decrypted but not stored here; the map
        // is filled only where this class creates descriptors.
        synchronized (descriptorToAccessKeyMap) {
            IAccessDescriptor descriptor = findAccessDescriptorForLoggedInUser(accessible);
            Key accessKey = descriptorToAccessKeyMap.get(descriptor);
            if (accessKey == null) {
                log.debug("Acceskey not found. Extracting from accessible and private key.");
                accessKey = extractAccessKey(accessible, privateKey);
            }
            return accessKey;
        }
    }

    /**
     * Generates a random access key and encrypts this key with the public key of the owner
     */
    public TemporaryKeyCache generateAndEncryptRandomAccessKeys() {
        Key key = generateRandomAccessKey();
        // The raw AES key bytes are RSA-encrypted with the owner's public key and hex-encoded; the
        // returned cache carries both the encrypted and the plain form.
        String encryptedKey = CryptoUtil.encodeToHex(getPublicKeyRSAEngine().encryptBytes(key.getEncoded()));
        return new TemporaryKeyCache(encryptedKey, key);
    }

    /**
     * Generate a random AES key with 256 bit length.
     *
     * @return AES key with a length of 256 Bit.
     */
    protected Key generateRandomAccessKey() {
        log.debug("Generating random access key");
        return CryptoUtil.getInstance().generateRandomAESKey(KEY_LENGTH);
    }

    private String getLoggedInUserPublicKeyHash() {
        if (publicKeyHash == null) {
            publicKeyHash = keyService.findPublicKeyHashOfLoggedInUser();
        }
        return publicKeyHash;
    }

    /**
     * @return rsa engine with public key of log in user
     */
    private ICryptoEngine getPublicKeyRSAEngine() {
        if (publicKeyRSAEngine == null) {
            // The owner's PEM public key is parsed once and wrapped in an engine that the crypto
            // factory selects by algorithm name.
            String publicKey = owner.getPublicKey();
            PublicKey key = CryptoUtil.getInstance().deserializePublicKeyFromPEM(publicKey);
            publicKeyRSAEngine = cryptoFactory.createCryptoEngine("RSA", key);
        }
        return publicKeyRSAEngine;
    }

    private void grantAccess(Collection<IAccessible> accessibles, Collection<IRecipient> recipients, String privateKey) {
        // Each accessible's key is decrypted with the caller's private key before any recipient is
        // processed; for an accessible without a keyed descriptor, this first creates one for the
        // logged-in user.
        HashMap<IAccessible, Key> keys = new HashMap<>(accessibles.size());
        accessibles.forEach(ac -> {
            keys.put(ac, extractAccessKey(ac, privateKey));
        });

        grantAccess(accessibles, recipients, keys);
    }

    /**
     * Modifies the access keys for the given IAccessible by adding access for each recipient!
     *
     */
    public void grantAccess(Collection<IAccessible> accessibles, Collection<IRecipient> recipients,
                            Map<IAccessible, Key> keys) {
        Assert.notNull(accessibles, "File nodes may not be null!");
        Assert.notNull(recipients, "Recipients may not be null!");

        // Empty accessibles return early, before the lock is taken and before the logged-in-user
        // fallback below.
        if (CollectionUtils.isEmpty(accessibles)) {
            log.info("No accessibles defined, skipping accessing grant for #{}", recipients.size());
            return;
        }
        synchronized (descriptorToAccessKeyMap) {
            // Stays false when every recipient lacks a public key or there are no recipients,
            // which triggers the fallback at the end.
            boolean anyRecipientWithKey = false;
            for (IRecipient recipient : recipients) {
                if (StringUtils.isEmpty(recipient.getPublicKey())) {
                    log.info("No public key found for user {}. Skipping granting access", recipient.getAddress());
                    continue;
                }
                anyRecipientWithKey = true;
                // Engines are reset for each recipient and built lazily, so each PEM is parsed at
                // most once per recipient, and not at all if every accessible is already shared
                // with that recipient.
                DefaultRsaEngine recipientRSAEngine = null;
                DefaultRsaEngine publicKeyLockEngine = null;
                for (IAccessible accessible : accessibles) {
                    Key accessKey = keys.get(accessible);
                    String recipientUuid = recipient.getUuid();
                    if (recipientUuid == null) {
                        // Thrown in the middle of the loop, so descriptors already created for
                        // earlier recipients or accessibles remain in place.
                        throw new IllegalArgumentException("Recipient [" + recipient.getAddress()
                                + "] is not registered as DRAVANIX account  -> Cannot create access descriptor for!");
                    }
                    String accessibleUuid = accessible.getUuid();
                    boolean accessDescriptorAlreadyExists =
                            keyService.hasUserAccessDescriptorForAccessible(accessibleUuid, recipient.getUuid());
                    log.info("Granting access to '{}' for recipient '{}' [{}]", accessibleUuid, recipient.getAddress(),
                            recipientUuid);
                    if (accessDescriptorAlreadyExists) {
                        log.info("Recipient {} has already access granted to accessible '{}'", recipient.getAddress(),
                                accessibleUuid);
                        // Existing access is left as it is: no new key is encrypted and the cache
                        // is not updated for this pair.
                        continue;
                    }
                    recipientRSAEngine = getDefaultRSAEngine(recipientRSAEngine, recipient.getPublicKey());

                    // encryption of the one-time accessKey
                    String encryptedAccessKey =
                            CryptoUtil.encodeToHex(recipientRSAEngine.encryptBytes(accessKey.getEncoded()));

                    IAccessDescriptor descriptor;

                    descriptor =
                            keyService.createAccessDescriptorForAccessibleUuid(recipient.getUuid(), encryptedAccessKey,
                                    recipient.getPublicKeyHash(), accessibleUuid);
                    descriptorToAccessKeyMap.put(descriptor, accessKey);

                    String publicKeyLock = recipient.getPublicKeyLock();
                    log.info("Public key lock is set to '{}' for recipient '{}'", publicKeyLock,
                            recipient.getAddress());
                    // With a public-key lock, a second descriptor stores the same access key
                    // encrypted under the lock key and tagged with the SHA-512 hash of the lock
                    // PEM; descriptor then refers to this second one.
                    if (StringUtils.isNotEmpty(publicKeyLock)) {
                        publicKeyLockEngine =
                                getDefaultRSAEngine(publicKeyLockEngine, publicKeyLock);
                        String encryptedKey =
                                CryptoUtil
                                        .encodeToHex(publicKeyLockEngine.encryptBytes(accessKey.getEncoded()));
                        descriptor =
                                keyService.createAccessDescriptorForAccessibleUuid(recipientUuid, encryptedKey,
                                        HashUtil.createSHA512(publicKeyLock), accessibleUuid);
                        descriptorToAccessKeyMap.put(descriptor, accessKey);
                    }
                    else {
                        log.info("Public key of user {} is currently changing, skipping grant access",
                                recipient.getAddress());
                    }

                    // Checks through the key service that the last descriptor created is visible
                    // for its accessible and user; a miss is only logged, and the loop goes on.
                    if (!keyService.hasUserAccessDescriptorForAccessible(descriptor.getAccessibleUuid(),
                                    descriptor.getUserUuid())) {
                        log.error("Recipient '{}' has no access to accessible '{}'", recipient, accessible);
                        continue;
                    }
                    log.info("Created access descriptor for accessible '{}' and recipient '{}'",
                            descriptor.getAccessibleUuid(), descriptor.getUserUuid());
                }
            }
            if (!anyRecipientWithKey || CollectionUtils.isEmpty(recipients)) {
                // Example: a single recipient with an empty public key is granted nothing, so each
                // accessible gets a descriptor for the logged-in user instead, reusing an existing
                // keyed one where present.
                grantLoggedInUserAccess(Collections.unmodifiableList(new ArrayList<>(accessibles)));
            }

        }
    }

    @Override
    public void grantAccess(IAccessible accessible, IRecipient recipient, String privateKey) {
        Collection<IAccessible> accessibles = new ArrayList<>(1);
        accessibles.add(accessible);
        Set<IRecipient> recipients = new HashSet<>(1);
        // A null recipient leaves the set empty, which sends the grant to the logged-in-user
        // fallback.
        if (recipient != null) {
            recipients.add(recipient);
        }
        grantAccess(accessibles, recipients, privateKey);
    }

    @Override
    public void grantAccess(IAccessible accessible, Collection<IRecipient> recipients, String privateKey) {
        // List.of rejects a null accessible with a NullPointerException.
        grantAccess(List.of(accessible), recipients, privateKey);
    }

    @Override
    public void grantAdditionalAccess(List<IAccessible> accessibles, IRecipient recipient, String privateKey,
               String passphrase) {
        // Keys are extracted with the private key exactly as in the multi-recipient grant.
        HashMap<IAccessible, Key> keys = new HashMap<>(accessibles.size());
        accessibles.forEach(ac -> {
            keys.put(ac, extractAccessKey(ac, privateKey));
        });

        grantAdditionalAccess(accessibles, recipient, keys);
    }

    /**
     * Modifies the access keys for the given IAccessible by adding access for the recipient!
     */
    private void grantAdditionalAccess(List<IAccessible> accessibles, IRecipient recipient,
                                       Map<IAccessible, Key> keys) {
        // Unlike grantAccess, this path does not check the recipient's public key for emptiness,
        // adds no public-key lock descriptor and has no logged-in-user fallback.
        Assert.notNull(accessibles, "File nodes may not be null!");
        Assert.notNull(recipient, "Recipient may not be null!");

        if (CollectionUtils.isEmpty(accessibles)) {
            log.info("Do not grant access to recipient '{}', because no file nodes defined", recipient.getAddress());
            return;
        }

        synchronized (descriptorToAccessKeyMap) {
            DefaultRsaEngine recipientRSAEngine = null;
            for (IAccessible accessible : accessibles) {
                Key accessKey = keys.get(accessible);
                if (recipient.getUuid() == null) {
                    throw new IllegalArgumentException("Recipient [" + recipient.getAddress()
                            + "] is not registered as DRAVANIX account (uuid == null) -> Cannot create access descriptor for!");
                }

                boolean accessDescriptorAlreadyExists =
                        keyService.hasUserAccessDescriptorForAccessible(accessible.getUuid(), recipient.getUuid());
                if (accessDescriptorAlreadyExists) {
                    log.info("Recipient '{}' has already access to '{}'", recipient.getUuid(), accessible.getUuid());
                    continue;
                }
                // A single engine serves all accessibles, because there is only one recipient.
                recipientRSAEngine = getDefaultRSAEngine(recipientRSAEngine, recipient.getPublicKey());

                // encryption of the one-time accessKey
                String encryptedAccessKey =
                        CryptoUtil.encodeToHex(recipientRSAEngine.encryptBytes(accessKey.getEncoded()));

                IAccessDescriptor descriptor =
                        keyService.createAccessDescriptorForAccessibleUuid(recipient.getUuid(), encryptedAccessKey,
                                recipient.getPublicKeyHash(), accessible.getUuid());

                descriptorToAccessKeyMap.put(descriptor, accessKey);
            }
        }
    }

    private DefaultRsaEngine getDefaultRSAEngine(DefaultRsaEngine engine, String publicKeyPem) {
        // Callers must keep the returned engine, since passing it back in is what avoids parsing
        // the PEM again.
        if (engine == null) {
            PublicKey key = CryptoUtil.getInstance().deserializePublicKeyFromPEM(publicKeyPem);
            engine = new DefaultRsaEngine(key);
        }
        return engine;
    }

    /**
     * Grants access to the given nodes for the logged in user
     */
    public void grantLoggedInUserAccess(List<IAccessible> accessibles) {
        Assert.notNull(accessibles, "Deliverables may not be null!");
        accessibles.stream().forEach(d -> grantLoggedInUserAccess(d));
    }

    /**
     * Grants access to the given accessible for the logged in user
     */
    @Override
    public IAccessDescriptor grantLoggedInUserAccess(IAccessible accessible) {
        Assert.notNull(accessible, NOT_NULL);

        // reuse an existing descriptor of the logged in user if the accessible is already known
        if (StringUtils.isNotEmpty(accessible.getUuid())) {
            IAccessDescriptor existingDescriptor = findAccessDescriptorForLoggedInUser(accessible);
            if ((existingDescriptor != null) && StringUtils.isNotEmpty(existingDescriptor.getAccessKey())) {
                // an access descriptor with key for logged in user already exists
                return existingDescriptor;
            }
        }

        // Reached when the accessible has no uuid yet or the user has no keyed descriptor. A new
        // key is generated every time, so two calls for a uuid-less accessible yield two different
        // keys.
        TemporaryKeyCache cache = generateAndEncryptRandomAccessKeys();
        return grantLoggedInUserAccess(accessible, cache);
    }

    private IAccessDescriptor grantLoggedInUserAccess(IAccessible accessible, TemporaryKeyCache cache) {
        Assert.notNull(accessible, NOT_NULL);

        String logedInUserpublicKeyHash = getLoggedInUserPublicKeyHash();
        IAccessDescriptor descriptor;

        // An accessible with a uuid gets a descriptor persisted through the key service; one
        // without a uuid gets only a local DTO whose accessible uuid is null.
        if (StringUtils.isNotEmpty(accessible.getUuid())) {
            descriptor =
                    keyService.createAccessDescriptorForAccessibleUuid(owner.getUuid(),
                            cache.getEncryptedSecretKey(), logedInUserpublicKeyHash, accessible.getUuid());
        } else {
            // This node is NOT maintained at server yet!
            descriptor = new AccessDescriptorDTO(owner.getUuid(), cache.getEncryptedSecretKey(),
                                                 logedInUserpublicKeyHash, null);
        }

        // Caching the plain key lets findCachedAccessKey return it without decrypting.
        descriptorToAccessKeyMap.put(descriptor, cache.getSecretKey());
        return descriptor;
    }

    @Override
    public boolean isNodeReleasedForLoggedInUser(IAccessible accessible) {
        // True only when a descriptor exists and carries a non-empty key; an empty key counts as
        // not released.
        boolean hasAccess = true;
        IAccessDescriptor descriptor = findAccessDescriptorForLoggedInUser(accessible);
        if ((descriptor == null) || (StringUtils.isEmpty(descriptor.getAccessKey()))) {
            hasAccess = false;
        }
        return hasAccess;
    }


}
