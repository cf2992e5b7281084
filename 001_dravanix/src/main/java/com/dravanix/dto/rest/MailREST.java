/*
 * Carries a mail over REST: its subject, both the body and the decrypted body, the blind-copy
 * recipients, the sender, the folder and an expiry period; equality uses only the uuid.
 */
package com.dravanix.dto.rest;

import java.io.Serializable;
import java.util.List;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
@EqualsAndHashCode(of = "uuid")
public class MailREST implements Serializable {
	private static final long serialVersionUID = 1L;

	private String uuid;
	private Long createdDate;
	private String subject;
	private String decryptedBody;
	private List<String> bccRecipients;
	private String body;
	private String folderUuid;
	private String from;
	/**
	 * Boxed, so it can be null when no expiry period is set.
	 */
	private Long expirationPeriod;
	private String ownerDeliveryUuid;
	private String reviewResult;
}
