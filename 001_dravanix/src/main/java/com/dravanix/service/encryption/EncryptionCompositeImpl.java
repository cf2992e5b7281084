/*
 * Manages the logged-in user's SecuPass-protected RSA private key and uses it to grant other users
 * access to encrypted content. The enable methods decrypt the private key stored on the server and
 * put the PEM into the client context. The grant methods for deliveries, folders and share
 * memberships then read that PEM, so a SecuPass must be enabled before any granting.
 * changeSecuPass reuses enableSecuPass to check the old SecuPass and load the old key. It then
 * generates a new key pair, re-encrypts every access descriptor of the user in pages, and finally
 * stores the new encrypted private key.
 */
package com.dravanix.service.encryption;

import com.dravanix.client.IClientContext;
import com.dravanix.client.SecuPassException;
import com.dravanix.client.event.IClientEventPublisher;
import com.dravanix.client.event.impl.ClientEventChangeSecuPassFailed;
import com.dravanix.client.event.impl.ClientEventChangeSecuPassProgressComplete;
import com.dravanix.client.event.impl.ClientEventChangeSecuPassTotal;
import com.dravanix.client.event.impl.ClientEventGrantAccessAmountOfAccessKeysEncrypted;
import com.dravanix.client.event.impl.ClientEventInviteToShareAllAccessDescriptorsRegistered;
import com.dravanix.client.event.impl.ClientEventSecuPassKeyChanged;
import com.dravanix.dto.AccessDescriptorDTO;
import com.dravanix.dto.KeyPairDTO;
import com.dravanix.dto.UserDTO;
import com.dravanix.exception.CannotChangeKeyPairException;
import com.dravanix.exception.CryptoRuntimeException;
import com.dravanix.model.IAccessDescriptor;
import com.dravanix.model.IDelivery;
import com.dravanix.model.IDeliveryShare;
import com.dravanix.model.IDeliveryTemplate;
import com.dravanix.model.IFileNode;
import com.dravanix.model.IFolder;
import com.dravanix.model.IMessage;
import com.dravanix.model.INode;
import com.dravanix.model.IRecipient;
import com.dravanix.model.IShare;
import com.dravanix.model.IShareMember;
import com.dravanix.model.IShareMembership;
import com.dravanix.security.IAccessManager;
import com.dravanix.service.IAccountService;
import com.dravanix.service.IDeliveryService;
import com.dravanix.service.IEncryptionService;
import com.dravanix.service.IShareService;
import com.dravanix.service.composite.AbstractBaseServiceComposite;
import com.dravanix.util.Assert;
import com.dravanix.util.CryptoUtil;
import com.dravanix.util.HashUtil;
import com.dravanix.util.SecuPassUtil;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import javax.crypto.SecretKey;

import lombok.extern.log4j.Log4j2;

import org.apache.commons.lang3.StringUtils;

/**
 * The server is reached only through services looked up from the inherited clientContext, and the
 * decrypted private key kept there is the one piece of state that the methods below share.
 */
@Log4j2
public class EncryptionCompositeImpl extends AbstractBaseServiceComposite implements IEncryptionComposite {

    /**
     * Page size for fetching old access descriptors during a SecuPass change; a page of exactly
     * this size triggers another fetch.
     */
    private static final int BATCH_LIMIT = 200;

    /**
     * Cached at construction and used only by the folder-granting code; changeSecuPass fetches the
     * publisher from the context again.
     */
    private final IClientEventPublisher eventPublisher;

    protected EncryptionCompositeImpl(IClientContext clientContext) {
        super(clientContext);
        this.eventPublisher = clientContext.getPublisher();
    }

    /**
     * Steps run in a fixed order: check the policy, verify the old SecuPass by decrypting, create
     * and encrypt the new key pair, clean up, lock the public key, re-encrypt the access keys page
     * by page, store the new private key, clean up, release the lock. There is no try/finally, so
     * an exception after the lock is set leaves resetPublicKeyLockForLoggedInUser uncalled.
     * Synchronized on this instance, as is resetSecuPassKey.
     */
    public synchronized void changeSecuPass(String oldSecuPass, String newSecuPass) throws Exception {
        Assert.notNullOrEmpty(oldSecuPass, "Your current SecuPass-Key must not be null or empty!");
        Assert.notNullOrEmpty(newSecuPass, "SecuPass-Key must not be null or empty!");

        log.info("Performing SecuPass change...");

        // The policy is checked before any server state is touched, so a rejected SecuPass changes
        // nothing.
        if (!checkSecupassMatchesPolicy(newSecuPass)) {
            throw new SecuPassException("Entered SecuPass does not meet requirements!");
        }

        IEncryptionService encryptionService = clientContext.getServiceInstance(IEncryptionService.class);

        // load the current private key by enabling the current SecuPass; fails if the SecuPass is wrong
        enableSecuPass(oldSecuPass);

        // enableSecuPass has just put the old private key PEM into the context; the loop below
        // reads it from there again for each descriptor.
        String userPrivateKeyPEM = clientContext.getPEMFormattedPrivateKey();
        Assert.notNullOrEmpty(userPrivateKeyPEM, "Private key must not be null or empty!");

        CryptoUtil cryptoUtil = CryptoUtil.getInstance();
        // The new 2048-bit pair is kept only in memory until the access keys are re-encrypted with
        // its public key.
        KeyPair keyPairNew = cryptoUtil.generateRandomRSAKeyPair(2048);
        IClientEventPublisher publisher = clientContext.getPublisher();

        // abort if the new key pair could not be generated
        if (keyPairNew == null) {
            // This is the only path in this method that publishes the failed event; the other
            // failures just throw.
            publisher.publish(new ClientEventChangeSecuPassFailed());
            throw new SecuPassException("Generation of new key pair failed!");
        }

        // encode the public and private key. the private key will be encrypted with the new SecuPass
        String publicKeyPEM = cryptoUtil.serializePublicKeyToPEM(keyPairNew.getPublic());
        String privateKeyPEM = cryptoUtil.serializePrivateKeyToPEM(keyPairNew.getPrivate());
        // A fresh salt is generated for each change and stored with the key pair in the KeyPairDTO
        // near the end.
        String privateKeySalt = HashUtil.generateSalt128BitBase64Encoded();

        // The encrypted new private key is not sent to the server until changePrivateKey, after
        // every page has been saved.
        String encryptedPrivateKey = SecuPassUtil.encryptPEMFormattedPrivateKeyWithSecuPass(privateKeyPEM, newSecuPass,
                privateKeySalt);

        log.debug("SecuPass Change: Pre change cleanup starting.");
        // cleanup remaining invalid access descriptors of user
        encryptionService.removeObsoleteAccessDescriptorsForLoggedInUser();

        // announce pubkey change at server
        encryptionService.lockPublicKeyForLoggedInUser(publicKeyPEM);

        //re-encrypt access keys
        int batchIndex = 0;
        // The count serves only as the progress total; the loop ends by page size, not by this
        // number.
        int accessDescriptorCount = (int) encryptionService.countAccessDescriptorsForLoggedInUser();
        // After this total, one progress event follows for each fetched descriptor, plus a final
        // one after the loop.
        publisher.publish(new ClientEventChangeSecuPassTotal(accessDescriptorCount));

        log.debug("SecuPass Change: Starting change...");
        // These are declared outside the loop because the while condition reads the page size.
        List<IAccessDescriptor> oldAccessDescriptorsForClient;
        List<IAccessDescriptor> newAccessDescriptors;
        int oldAccessDescriptorsForClientSize;
        do {
            // The offset advances by the number saved, not counting descriptors deleted in this
            // batch.
            oldAccessDescriptorsForClient = encryptionService.findOldAccessDescriptorsOfLoggedInUser(batchIndex, BATCH_LIMIT);
            // The size is taken before processing, so the loop condition uses the size of the page
            // as fetched, not the number saved.
            oldAccessDescriptorsForClientSize = oldAccessDescriptorsForClient.size();
            newAccessDescriptors = new LinkedList<>();

            for (IAccessDescriptor oldAccessDescriptor : oldAccessDescriptorsForClient) {
                // Stays null when decryption fails, so that descriptor is deleted rather than
                // re-encrypted.
                SecretKey decryptedAccessKey = null;
                AccessDescriptorDTO accessDescriptor;
                try {
                    // Decrypts with the old private key held in the context.
                    decryptedAccessKey = cryptoUtil.decryptAccessKey(oldAccessDescriptor.getAccessKey(), clientContext.getPEMFormattedPrivateKey());
                } catch (RuntimeException e) {
                    log.warn("Failed to decrypt the access key of user [{}] for accessible uuid [{}]", oldAccessDescriptor.getUserUuid(), oldAccessDescriptor.getAccessibleUuid());
                    // On failure, the server's verification hash for this descriptor is compared
                    // with one computed locally. A mismatch aborts the whole change, wrapping the
                    // original exception, while pages saved earlier remain saved. A match leads to
                    // deleting the descriptor on the server.
                    String accesskeyHash = encryptionService.generateAccessKeyVerificationHash(oldAccessDescriptor.getUuid());
                    String localAccessDescriptorHash = HashUtil.createAccessDescriptorVerificationHash(oldAccessDescriptor);

                    // MessageDigest.isEqual compares the UTF-8 bytes in time that does not depend
                    // on where they first differ.
                    if (!MessageDigest.isEqual(accesskeyHash.getBytes(StandardCharsets.UTF_8), localAccessDescriptorHash.getBytes(StandardCharsets.UTF_8))) {
                        throw new CryptoRuntimeException("Client and Server AccessDescriptor hashes do not match! May be the result of connection problems.", e);
                    }

                    log.info("Invalid AccessDescriptor found and hash successfully verified. Now deleting AccessDescriptor [{}] for accessible [{}] on server.", oldAccessDescriptor.getUuid(), oldAccessDescriptor.getAccessibleUuid());
                    encryptionService.deleteAccessDescriptorByUuid(oldAccessDescriptor.getUuid());
                }

                if (decryptedAccessKey != null) {
                    // The new descriptor keeps the user and accessible uuids. It carries the
                    // access key encrypted with the new public key and the SHA-512 hash of the new
                    // public key PEM.
                    String newAccessKey = cryptoUtil.encryptAccessKey(decryptedAccessKey, keyPairNew.getPublic());
                    accessDescriptor = new AccessDescriptorDTO(oldAccessDescriptor.getUserUuid(), newAccessKey, HashUtil.createSHA512(publicKeyPEM), oldAccessDescriptor.getAccessibleUuid());
                    newAccessDescriptors.add(accessDescriptor);
                }

                // Published for every descriptor, whether it was re-encrypted or deleted.
                publisher.publish(new ClientEventChangeSecuPassProgressComplete());
            }

            // The whole page is saved in one call, even when it is empty.
            encryptionService.saveAccessDescriptors(newAccessDescriptors);
            // Example: a page of 200 in which 3 fail and are deleted saves 197, so the offset
            // moves from 0 to 197.
            batchIndex += newAccessDescriptors.size();
            log.debug("SecuPass Change: Batch finished.");
        } while (oldAccessDescriptorsForClientSize == BATCH_LIMIT);

        // This final event follows the per-descriptor events.
        publisher.publish(new ClientEventChangeSecuPassProgressComplete());

        // set the new encrypted private key (encryption secured with new SecuPass)
        KeyPairDTO keyPairDTO = new KeyPairDTO(encryptedPrivateKey, publicKeyPEM, privateKeySalt);
        // The private key is replaced only after all access keys have been re-encrypted for the
        // new public key.
        encryptionService.changePrivateKey(keyPairDTO);

        log.debug("SecuPass Change: Post change cleanup starting.");

        // cleanup remaining invalid access descriptors for files
        encryptionService.removeObsoleteAccessDescriptorsForLoggedInUser();

        // announce successful pubkey change at server
        encryptionService.resetPublicKeyLockForLoggedInUser();
    }

    /**
     * Plain decryption without any version upgrade; validateSecuPassKeyForLoggedInUser uses it
     * only to test a SecuPass.
     */
    protected String decryptEncryptedPrivateKeyWithSecuPassAndConvertToPEMFormat(String privateKeyEncrypted, String secuPass,
                                                                                 String salt)
            throws NoSuchAlgorithmException, InvalidKeySpecException, UnsupportedEncodingException {
        return SecuPassUtil.decryptPrivateKeyWithSecuPassAndConvertToPEMFormat(privateKeyEncrypted, secuPass, salt);
    }

    /**
     * Decrypts without a version upgrade; enableSecuPass uses it.
     */
    protected String decryptPrivateKeyWithSecuPassAndConvertToPEMFormat(String privateKeyEncrypted, String secuPass, String salt)
            throws NoSuchAlgorithmException, InvalidKeySpecException, UnsupportedEncodingException, CannotChangeKeyPairException {
        return decryptPrivateKeyWithSecuPassAndConvertToPEMFormat(privateKeyEncrypted, secuPass, salt, false);
    }

    /**
     * Decryption runs first, so an exception from it propagates before any upgrade is attempted.
     */
    private String decryptPrivateKeyWithSecuPassAndConvertToPEMFormat(String privateKeyEncrypted, String secuPass, String salt, boolean updateSecuPassVersionIfRequired)
            throws NoSuchAlgorithmException, InvalidKeySpecException, UnsupportedEncodingException, CannotChangeKeyPairException {

        String decryptedKey = SecuPassUtil.decryptPrivateKeyWithSecuPassAndConvertToPEMFormat(privateKeyEncrypted, secuPass, salt);

        // only try to update SecuPass if not NEW SecuPass
        if (updateSecuPassVersionIfRequired && !privateKeyEncrypted.startsWith("{SecuPass_v2}")) {
            // A key without the v2 prefix is re-encrypted with the same SecuPass and salt and
            // written back to the server.
            this.updateSecuPassVersion(secuPass, salt, decryptedKey);
        }

        return decryptedKey;
    }

    protected String decryptPrivateKeyWithSecuPassAndConvertToPEMFormatAndUpdateSecuPassIfRequired(String privateKeyEncrypted,
                                                                                                   String secuPass, String salt)
            throws NoSuchAlgorithmException, InvalidKeySpecException, UnsupportedEncodingException, CannotChangeKeyPairException {
        // Same decryption, with the version upgrade turned on.
        return decryptPrivateKeyWithSecuPassAndConvertToPEMFormat(privateKeyEncrypted, secuPass, salt, true);
    }

    /**
     * Decrypts the encrypted private key of the logged in user with the given SecuPass and stores the
     * PEM formatted private key in the client context.
     *
     * @param secuPass The SecuPass provided by the user
     * @throws Exception Thrown when no encrypted private key is stored for the user or when the secuPass was wrong
     */
    @Override
    public void enableSecuPass(String secuPass) throws Exception {
        // Both the encrypted key and the salt are fetched before the empty check.
        String privateKeyEncrypted = clientContext.getServiceInstance(IEncryptionService.class).findPrivateKeyOfLoggedInUser();

        String salt = clientContext.getServiceInstance(IAccountService.class).findSecuPassGenerationSaltOfLoggedInUser();

        // StringUtils.isEmpty rejects both null and an empty string.
        if (StringUtils.isEmpty(privateKeyEncrypted)) {
            throw new IllegalStateException("Enabling secupass failed. No SecuPass activated.");
        }

        // Uses the variant without upgrade, so nothing is written to the server here.
        String privateKeyPem = decryptPrivateKeyWithSecuPassAndConvertToPEMFormat(privateKeyEncrypted, secuPass, salt);
        log.info("Enabled SecuPass '{}' using salt '{}'", StringUtils.abbreviate(privateKeyPem, 5), salt);
        // The grant methods and changeSecuPass read this PEM later.
        clientContext.setPEMFormattedPrivateKey(privateKeyPem);
    }

    /**
     * Same as enableSecuPass, but update Version if necessary
     *
     * @param secuPass The SecuPass provided by the user
     * @throws Exception Thrown when no encrypted private key is stored for the user, when the secuPass was wrong or
     *                   when the SecuPass version could not be updated
     */
    @Override
    public void enableSecuPassAndUpdateSecuPassIfRequired(String secuPass) throws Exception {
        String privateKeyEncrypted = clientContext.getServiceInstance(IEncryptionService.class).findPrivateKeyOfLoggedInUser();
        String salt = clientContext.getServiceInstance(IAccountService.class).findSecuPassGenerationSaltOfLoggedInUser();
        // Only null is rejected here, unlike enableSecuPass, so an empty string goes on to
        // decryption.
        if (privateKeyEncrypted == null) {
            throw new IllegalStateException("Enabling secupass and update failed. No SecuPass activated. Please define a secupass first.");
        }
        // Any version upgrade is written to the server before the PEM is put into the context.
        String privateKeyPem = decryptPrivateKeyWithSecuPassAndConvertToPEMFormatAndUpdateSecuPassIfRequired(privateKeyEncrypted, secuPass, salt);
        clientContext.setPEMFormattedPrivateKey(privateKeyPem);
    }

    /**
     * Walks the folder depth-first and returns file nodes from all nested subfolders but no
     * folders. Each child's runtime class is tested, folders first, and children that are neither
     * are skipped.
     */
    private List<IFileNode> findFileNodesInFolder(IFolder parentFolder) {
        List<INode> children = clientContext.getServiceInstance(IShareService.class).findChildren(parentFolder.getUuid());
        List<IFileNode> fileNodesInParentFolder = new LinkedList<>();
        children.forEach(child -> {
            Class<?> childClass = child.getClass();

            if (IFolder.class.isAssignableFrom(childClass)) {
                fileNodesInParentFolder.addAll(findFileNodesInFolder((IFolder) child));
            } else if (IFileNode.class.isAssignableFrom(childClass)) {
                fileNodesInParentFolder.add((IFileNode) child);
            }
        });

        return fileNodesInParentFolder;
    }

    /**
     * A null set does nothing; an exception for one delivery stops the remaining ones.
     */
    @Override
    public void grantAccessToDeliveries(Set<IDelivery> deliveries) {
        if (deliveries != null) {
            deliveries.forEach(this::grantAccessToDelivery);
        }
    }

    @Override
    public void grantAccessToDeliveriesOfShare(String shareUuid) {
        Assert.notNullOrEmpty(shareUuid, "Share uuid must not be null or empty!");

        grantAccessToDeliveries(clientContext.getServiceInstance(IDeliveryService.class).findDeliveriesByShare(shareUuid));
    }

    /**
     * Copies the logged-in user's access to the delivery template's message onto the delivery's
     * message, then grants that message to the recipient and saves the delivery. The private key
     * must already be in the context.
     */
    @Override
    public void grantAccessToDelivery(IDelivery delivery) {
        IDeliveryService deliveryService = clientContext.getServiceInstance(IDeliveryService.class);
        IAccessManager accessManager = clientContext.getAccessManager();

        IDeliveryShare deliveryShare = deliveryService.findDeliveryShareByDelivery(delivery.getUuid());
        // security levels below 30 are not encrypted
        if (deliveryShare.getSecurityLevel() < 30) {
            log.debug("Delivery share [{}] is not encrypted. Skipping grant access.", deliveryShare.getUuid());
            return;
        }

        IDeliveryTemplate deliveryTemplate = deliveryShare.getDeliveryTemplate();
        IMessage messageFromTemplate = deliveryTemplate.getMessage();
        Assert.notNull(messageFromTemplate, "No message for for delivery template " + deliveryTemplate.getUuid());

        UserDTO currentUser = clientContext.getUser();

        // Attention - here we assume messageFromTemplate and IDeliveryTemplate have the same AccessDescriptor
        // for this user
        IAccessDescriptor accessDescriptorForTemplate = accessManager.findAccessDescriptorForLoggedInUser(
                messageFromTemplate);

        log.info("Granting access to delivery message from '{}' to '{}' for logged in user '{}'. Message subject is '{}'",
                delivery.getSender(), delivery.getRecipient(), currentUser.getEmail(), messageFromTemplate.getSubject());

        // Both the descriptor and its access key must exist, or Assert stops the grant before
        // anything is written.
        Assert.notNull(accessDescriptorForTemplate,
                "No access descriptor for accessible [" + messageFromTemplate.getUuid() +
                        "] found for currently logged in user [" + currentUser.getUuid() +
                        "]. Because of that access cannot be granted.");

        Assert.notNullOrEmpty(accessDescriptorForTemplate.getAccessKey(),
                "No access key for delivery template [" + deliveryTemplate.getUuid() + "] found for currently " +
                        "logged in user [" + currentUser.getUuid() + "]. Because of that access cannot be granted.");

        // now we have a template with an access descriptor. So now grant access to delivery

        log.info("Granting access to delivery [{}] using access descriptor [{}]", delivery.getUuid(),
                accessDescriptorForTemplate.getUuid());


        IMessage messageFromDelivery = delivery.getMessage();

        IAccessDescriptor accessDescriptorForDeliveryMessage = clientContext.getAccessManager().findAccessDescriptorForLoggedInUser(
                messageFromDelivery);

        // When the owner has no descriptor yet, the template descriptor's encrypted key and public
        // key hash are copied unchanged to the delivery message's uuid.
        if (accessDescriptorForDeliveryMessage == null) {
            log.debug("Granting access to owner");
            accessManager.createAccessDescriptorForUser(accessDescriptorForTemplate.getUserUuid(),
                    accessDescriptorForTemplate.getAccessKey(), accessDescriptorForTemplate.getPublicKeyHash(), messageFromDelivery.getUuid());
        }

        // now we have a access descriptor for the delivery message. Now grant access to recipient
        accessManager.grantAccess(messageFromDelivery, delivery.getRecipient(), clientContext.getPEMFormattedPrivateKey());
        // The delivery is saved and the notification sent only after the grant has succeeded.
        deliveryService.saveDeliveryAndSendDeliveryNotification(delivery);
    }

    @Override
    public void grantAccessToFolder(IFolder folder, Collection<IRecipient> recipients) {
        // An empty recipient collection returns before any event is published or node is saved.
        if (recipients.isEmpty()) {
            log.warn("Can not grand access to folder '{}' since not recipients are defined.", folder);
            return;
        }
        IAccessManager accessManager = clientContext.getAccessManager();
        IShareService shareService = clientContext.getServiceInstance(IShareService.class);

        List<IFileNode> fileNodesInParentFolder = findFileNodesInFolder(folder);
        // Register overall access key granting
        eventPublisher.publish(new ClientEventInviteToShareAllAccessDescriptorsRegistered((long) fileNodesInParentFolder.size() * recipients.size()));
        fileNodesInParentFolder.forEach(fileNode -> {
            log.debug("Granting access to folder '{}'", folder);
            // Uses the private key from the context for each file node.
            accessManager.grantAccess(fileNode, recipients, clientContext.getPEMFormattedPrivateKey());

            // we need to save file nodes to save access descriptors
            shareService.saveNode(fileNode);
            // inform about successful granting
            eventPublisher.publish(new ClientEventGrantAccessAmountOfAccessKeysEncrypted(recipients.size()));
        });
    }

    @Override
    public void grantAccessToShareMembership(IShareMembership shareShareMembership) {
        // Lookup errors and a missing share are logged and end the method without throwing; only a
        // null argument throws.
        Assert.notNull(shareShareMembership, "Share membership must not be null!");

        log.info("Granting access to share membership [{}]", shareShareMembership.getUuid());

        String shareMembershipUuid;
        IShare share;
        IShareService shareService;

        shareService = clientContext.getServiceInstance(IShareService.class);
        shareMembershipUuid = shareShareMembership.getUuid();
        try {
            share = shareService.findShareByShareMembershipUuid(shareMembershipUuid);
        } catch (Exception e) {
            log.error("Skipping grant access for sharemembership [{}]", shareMembershipUuid, e);
            return;
        }

        if (share == null) {
            log.error("No share found to grant access for sharemembership [{}]", shareMembershipUuid);
            return;
        }

        List<IShareMembership> shareShareMemberships = new LinkedList<>();
        shareShareMemberships.add(shareShareMembership);

        // A single membership goes through the same path as a list.
        grantAccessToShareMemberships(share, shareShareMemberships);
    }

    /**
     * Only members with a non-empty public key receive access, and only their memberships are
     * committed. The others are logged and left uncommitted.
     */
    @Override
    public void grantAccessToShareMemberships(IShare share, List<IShareMembership> shareShareMemberships) {
        IShareService shareService = clientContext.getServiceInstance(IShareService.class);

        Set<IRecipient> members = new HashSet<>();
        Set<IShareMembership> acceptedShareMemberships = new HashSet<>();

        shareShareMemberships.forEach(shareShareMembership -> {
            IShareMember member = shareShareMembership.getShareMember();
            if (StringUtils.isNotEmpty(member.getPublicKey())) {
                members.add(member);
                acceptedShareMemberships.add(shareShareMembership);
            } else {
                log.info("{} [{}] has no public key defined, can not grant access now",
                        member.getName(), member.getAddress());
            }
        });

        // The share is granted as a folder. If no member has a key, the set is empty and
        // grantAccessToFolder returns at once.
        grantAccessToFolder(share, members);

        log.info("Granting access to #{} sharememberships", acceptedShareMemberships.size());

        acceptedShareMemberships.forEach(shareShareMembership -> {
            // Commits take place only after access to all file nodes has been granted.
            shareService.commitGrantedAccessToShareMembership(shareShareMembership.getUuid());

            log.info("Granted membership to share '{}' [{}] for user '{}'",
                    share.getName(), share.getUuid(), shareShareMembership.getShareMember().getAddress());
        });
    }

    /**
     * Clears the decrypted key, reloads the user, gives the access manager the new owner and
     * empties its secret key caches, then announces the change.
     */
    public synchronized void resetSecuPassKey() {
        log.info("Resetting SecuPass key");
        clientContext.setPEMFormattedPrivateKey(null);

        UserDTO user = clientContext.getUser(true);
        IAccessManager accessManager = clientContext.getAccessManager();

        accessManager.setOwner(user);
        accessManager.clearSecretKeyCaches();

        //inform about successful key change
        clientContext.getPublisher().publish(new ClientEventSecuPassKeyChanged());
    }

    /**
     * Uses the public key of the user in the context, builds a key pair DTO with the same SecuPass
     * and salt, and sends only its encrypted private key to the server.
     */
    private void updateSecuPassVersion(String secuPass, String salt, String privateKeyPEM)
            throws NoSuchAlgorithmException, InvalidKeySpecException, UnsupportedEncodingException,
            CannotChangeKeyPairException {

        UserDTO loggedInUser = clientContext.getUser();
        String publicKeyPEM = loggedInUser.getPublicKey();

        log.info("Updating SecuPass version for user {}", loggedInUser.getEmail());
        KeyPairDTO keyPairDTO = SecuPassUtil.assembleKeyPairDTO(publicKeyPEM, privateKeyPEM, secuPass, salt);

        clientContext.getServiceInstance(IAccountService.class).updateSecuPassVersionOfLoggedInUser(
                keyPairDTO.getEncryptedPrivateKey());
    }


    @Override
    public boolean validateSecuPassKeyForLoggedInUser(String secuPass) {
        boolean secuPassValid = false;

        String salt = clientContext.getServiceInstance(IAccountService.class).findSecuPassGenerationSaltOfLoggedInUser();
        String privateKeyEncrypted = clientContext.getServiceInstance(IEncryptionService.class).findPrivateKeyOfLoggedInUser();

        try {
            decryptEncryptedPrivateKeyWithSecuPassAndConvertToPEMFormat(privateKeyEncrypted, secuPass, salt);
            secuPassValid = true;
        } catch (Exception e) {
            log.debug("Given secupasskey was incorrect", e);
        }

        return secuPassValid;
    }

    /**
     * The policy regex is fetched from the account service on every call.
     */
    private boolean checkSecupassMatchesPolicy(String secuPas) {
        Assert.notNull(secuPas, "Secupass may not be null!");
        String secuPassRegEx = clientContext.getServiceInstance(IAccountService.class).getSecupassRegex();

        log.debug("SecuPass regex is {}", secuPassRegEx);
        return SecuPassUtil.isSecuPassAllowed(secuPas, secuPassRegEx);
    }
}
