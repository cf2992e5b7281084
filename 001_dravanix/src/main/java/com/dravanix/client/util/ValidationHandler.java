package com.dravanix.client.util;

import com.dravanix.client.IClientContext;
import com.dravanix.exception.RecipientNotFoundException;
import com.dravanix.service.IDeliveryService;
import com.dravanix.service.IEncryptionService;
import com.dravanix.util.StringUtil;
import com.dravanix.util.ValidationUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import lombok.extern.log4j.Log4j2;

import org.apache.commons.lang3.StringUtils;

@Log4j2
public abstract class ValidationHandler {

  protected static final String RECIPIENT_LIST_SEPARATOR = "\n";

  private final IDeliveryService deliverService;

  private final IEncryptionService encryptionService;

  private boolean alreadyAsked;

  /**
   * A ValidationHandler offers a way to connect to the client via a context.
   */
  public ValidationHandler(IClientContext context) {
    deliverService = context.getServiceInstance(IDeliveryService.class);
    encryptionService = context.getServiceInstance(IEncryptionService.class);
  }

  protected abstract boolean confirmNewAccountInvitation(String recipientListAsString);

  /**
   * Filters the recipient list if necessary.
   * 
   * @param securityLevel of the delivery for which the recipient list is used.
   * @param recipients list to filter
   * @return filtered list or null
   */
  public String[] filterRecipients(final int securityLevel, String[] recipients) {
    List<String> allowed = new ArrayList<>();
    if (securityLevel >= 20) {
      final List<String> newAccounts = new ArrayList<>();
      Arrays.stream(recipients).forEach(recipient -> {
        if (encryptionService.isE2eAccount(recipient)) {
          allowed.add(recipient);
        } else {
          newAccounts.add(recipient);
        }
      });

      if (!newAccounts.isEmpty()) {
        String recipientListAsString = StringUtil.concat(newAccounts, RECIPIENT_LIST_SEPARATOR);
        // Once a prompt has been confirmed, later calls on this instance add new accounts without
        // asking. After a refusal the next call asks again.
        if (alreadyAsked) {
          allowed.addAll(newAccounts);
        } else {
          boolean confirmedNewAccounts = confirmNewAccountInvitation(recipientListAsString);
          if (confirmedNewAccounts) {
            allowed.addAll(newAccounts);
          } else {
            // A refusal with no E2E recipients returns null and leaves alreadyAsked unset, so the
            // next call asks again.
            if (allowed.isEmpty()) {
              return null;
            }
          }
          alreadyAsked = confirmedNewAccounts;
        }
      }
      return allowed.toArray(new String[0]);
    }
    return recipients;
  }

  /**
   * Parses and validates a comma and white space separated list of recipients.
   * 
   * @param recipientList A comma and white space separated list of recipients. Separators can be
   *        one of the following: {@code , ; : \n\r}
   * @return The array of the recipients from the list.
   * @throws RecipientNotFoundException if any of the recipients from the list has not been
   *         validated and is no valid e-mail address.
   * 
   */
  public String[] parseAndValidateRecipientList(String recipientList)
      throws RecipientNotFoundException {
    Set<String> recipients = new HashSet<>();
    final String recipientSeparatorPattern = "[,;\\s:]";
    for (String recipient : recipientList.split(recipientSeparatorPattern)) {
      if (StringUtils.isNotEmpty(recipient)) {
        Set<String> s = new HashSet<>(1);
        s.add(recipient);
        try {
          deliverService.validateRecipientAddresses(s);
        } catch (final RecipientNotFoundException e) {
          if (!ValidationUtil.isEmailValid(recipient)) {
            throw e;
          }
        } catch (final Exception e) {
          log.error("Can not parse valid recipients from {}", recipientList, e);
        }

        // Remove leading and trailing whitespace before adding.
        recipients.add(recipient.trim());
      }
    }
    return recipients.toArray(new String[recipients.size()]);
  }

}
