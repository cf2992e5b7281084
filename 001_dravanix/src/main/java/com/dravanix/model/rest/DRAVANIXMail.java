/*
 * Read-only getters for one mail. The body is offered both as stored (getBody) and already
 * decrypted (getDecryptedBody), next to its security level.
 */
package com.dravanix.model.rest;

import java.util.List;

/**
 * A mail as the REST api shows it.
 */
public interface DRAVANIXMail {

	String getUuid();

	Long getCreatedDate();

	int getSecurityLevel();

	String getSubject();

	String getDecryptedBody();

	List<String> getBccRecipients();

	String getBody();

	String getFolderUuid();

	String getFrom();

	Long getExpirationPeriod();

	String getOwnerDeliveryUuid();

	String getReviewResult();
}
