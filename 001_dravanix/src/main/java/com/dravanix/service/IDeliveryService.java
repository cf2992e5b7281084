/*
 * Manages deliveries and the delivery shares that group them: lookup, counting and paging,
 * recipient checks, templates, registration, sending and deletion. Many methods are scoped to the
 * logged-in user and filter by an int security level. Registration declares checked exceptions for
 * recipients that need an invitation, are not allowed or are missing. Delivering and sending
 * notifications declare a bare Exception.
 */
package com.dravanix.service;

import com.dravanix.exception.InviteUserToShareException;
import com.dravanix.exception.NoRecipientsForShareAvailableException;
import com.dravanix.exception.RecipientNotAllowedException;
import com.dravanix.exception.RecipientNotFoundException;
import com.dravanix.info.IDeliveryInfo;
import com.dravanix.model.IDelivery;
import com.dravanix.model.IDeliveryShare;
import com.dravanix.model.IDeliveryTemplate;
import com.dravanix.model.IFileNode;
import com.dravanix.model.IMessage;
import com.dravanix.model.IRecipient;
import com.dravanix.model.IUser;

import java.util.Date;
import java.util.List;
import java.util.Set;

public interface IDeliveryService extends IService {

    IDelivery findDeliveryByUuid(String deliveryUuid);
    IDelivery findDeliveryByDeliveryShareUuidAndRecipient(String deliveryShareUuid, IUser recipient);
    IDelivery findDeliveryFromShareByLoggedInUser(String deliveryShareUuid);
    String findDeliveryUuidByDeliveryShareUuidAndRecipientOrSender(String deliveryShareUuid, IUser user);
    /**
     * Takes the same securityLevel filter as findPageOfDeliveriesByLoggedInUser; the
     * search-pattern count likewise matches findPageOfDeliveriesBySearchPattern.
     */
    int countDeliveriesByLoggedInUser(int securityLevel);
    int countDeliveriesBySearchPattern(String searchPattern, int securityLevel);
    /**
     * Returns a long, unlike the int counts above.
     */
    long countDeliveriesOfShare(String deliveryShareUuid);

    Set<IDelivery> findRedistributablePendingEncryptedDeliveries(); // get pending-encrypted deliveries for redistribution
    boolean hasOutstandingPendingEncryptedDeliveries();
    /**
     * firstResult and maxResults are boxed Integer, so null compiles; sort field and order are
     * given as strings rather than an enum.
     */
    List<IDelivery> findPageOfDeliveriesByLoggedInUser(Integer firstResult, Integer maxResults, String sortField, String sortOrder, int securityLevel);
    List<IDelivery> findPageOfDeliveriesBySearchPattern(Integer firstResult, Integer maxResults, String sortField, String sortOrder, String searchPattern, int securityLevel);

    /**
     * The caller supplies all the acceptance details: the date, the disclaimer version and its
     * hash.
     */
    void attachDisclaimerInformationToDelivery(String deliveryUuid, Date disclaimerAcceptedDate, String disclaimerVersion, String disclaimerHash);
    Set<IDelivery> findDeliveriesByShare(String deliveryShareUuid);

    /**
     * These recipient checks are keyed by the address string, not by an IUser.
     */
    boolean hasRecipientSecuPassEnabled(String recipientAddress);
    boolean isSenderRecipient(String senderUuid, String recipientAddress);
    boolean isRecipientEnabled(String recipientAddress);
    boolean isRecipientRegistered(String recipientAddress);
    boolean isRecipientAutomaticallyGenerated(String recipientAddress);
    /**
     * Checks a whole list for one sender and reports a rejected recipient by throwing
     * RecipientNotAllowedException, not through a return value.
     */
    void checkRecipients(List<String> recipientsAddresses, IUser sender, boolean personal) throws RecipientNotAllowedException;

    int findSecurityLevelOfDeliveryShare(String deliveryUuid);
    int findSecurityLevelOfDeliveryShareByDelivery(String deliveryUuid);
    /**
     * Returns the same kind of int security level, looked up from a message uuid.
     */
    int findSecurityLevelByMessageUuid(String messageUuid);

    boolean isDeliveryAvailable(String deliveryUuid);

    // Template
    IDeliveryTemplate findDeliveryTemplateByUploadTicket(String uploadTicket);
    /**
     * Saves under the upload ticket, the same key findDeliveryTemplateByUploadTicket looks
     * templates up by.
     */
    void saveDeliveryTemplate(String uploadTicket, String templateName, String message);
    /**
     * Takes recipient addresses and therefore declares RecipientNotAllowedException, which
     * saveDeliveryTemplate does not.
     */
    IDeliveryTemplate createDeliveryTemplate(int securityLevel, String templateName, String message, List<String> recipientAddresses) throws RecipientNotAllowedException;

    // Share
    List<IDeliveryShare> findPageOfDeliverySharesByStateAndDeliveryStateForLoggedInUser(Integer firstResult, Integer maxResults, String sortColumn, String sortDirection, int category, int state);
    IDeliveryShare findDeliveryShareByUuid(String shareUuid);
    IDeliveryShare findDeliveryShareByDelivery(String deliveryUuid);

    /**
     * Info objects can be built for a whole share, an explicit list or a single delivery.
     */
    List<IDeliveryInfo> createDeliveryInfos(IDeliveryShare deliveryShare);
    List<IDeliveryInfo> createDeliveryInfos(List<IDelivery> deliveries);
    IDeliveryInfo createDeliveryInfo(IDelivery delivery);

    /**
     * Three overloads: share uuid alone, with a password, or with a publicAccess flag. Each
     * returns a set of deliveries and declares a bare Exception.
     */
    Set<IDelivery> deliver(String shareUuid) throws Exception;
    Set<IDelivery> deliver(String shareUuid, String password) throws Exception;
    Set<IDelivery> deliver(String shareUuid, boolean publicAccess) throws Exception;

    /**
     * Validate Recipient Addresses
     *
     * @param recipientAddresses
     * @throws RecipientNotFoundException
     */
    void validateRecipientAddresses(Set<String> recipientAddresses) throws RecipientNotFoundException;

    /**
     * Resolve Recipient Addresses
     *
     * @param addresses
     * @throws Exception
     */
    Set<IRecipient> resolveRecipientAddresses(Set<String> addresses) throws Exception;
    /**
     * Registration takes either a subject and message text or an IMessage. Both forms declare the
     * same three recipient-related checked exceptions.
     */
    IDeliveryShare registerDeliveries(String shareUuid, String subject, String message, List<String> recipientAddresses) throws InviteUserToShareException, RecipientNotAllowedException, NoRecipientsForShareAvailableException;
    IDeliveryShare registerDeliveries(String shareUuid, IMessage message, List<String> recipientAddresses) throws InviteUserToShareException, RecipientNotAllowedException, NoRecipientsForShareAvailableException;

    /**
     * Declares a bare Exception, so callers must catch broadly.
     */
    void sendDeliveryNotification(String deliveryUuid) throws Exception;

    void markDeliveryRead(String deliveryUuid, boolean forFileCleanup);
    IFileNode saveFileNode(IFileNode nFile);
    void deleteDelivery(String deliveryUuid);

    /**
     * Works on a delivery object and declares no checked exception, unlike
     * sendDeliveryNotification, which takes a uuid.
     */
    void saveDeliveryAndSendDeliveryNotification(IDelivery delivery);
}
