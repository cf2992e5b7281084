/*
 * Client-side composite that encrypts delivery messages before they reach the remote delivery
 * service and decrypts received message bodies. Both directions get the AES key from the context's
 * access manager with the user's PEM private key, convert text with the configured default
 * encoding, and use the platform charset when that encoding is unsupported. Registering an
 * encrypted delivery sends the ciphertext first, then stores the access descriptor against the
 * uuid of the saved message.
 */
package com.dravanix.service.delivery;

import com.dravanix.client.IClientContext;
import com.dravanix.dto.AccessDescriptorDTO;
import com.dravanix.dto.MessageDTO;
import com.dravanix.exception.InviteUserToShareException;
import com.dravanix.exception.NoRecipientsForShareAvailableException;
import com.dravanix.exception.RecipientNotAllowedException;
import com.dravanix.model.IAccessDescriptor;
import com.dravanix.model.IDeliveryShare;
import com.dravanix.model.IMessage;
import com.dravanix.service.IDeliveryService;
import com.dravanix.service.IKeyService;
import com.dravanix.service.composite.AbstractBaseServiceComposite;
import com.dravanix.util.Assert;
import com.dravanix.util.CryptoUtil;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.security.Key;
import java.util.List;

import lombok.extern.log4j.Log4j2;

import org.apache.commons.lang3.StringUtils;

@Log4j2
public class DeliveryCompositeImpl extends AbstractBaseServiceComposite
		implements IDeliveryComposite {

	/**
	 * The parent registers this instance as an event listener; ServiceFactory builds it
	 * reflectively with the client context as its only argument.
	 */
	protected DeliveryCompositeImpl(final IClientContext context) {
		super(context);
	}

	@Override
	public String decryptMessage(final IMessage message) {
		final Key key =
				clientContext
						.getAccessManager()
						.findCachedAccessKey(message, clientContext.getPEMFormattedPrivateKey());
		// The body must be Base64 AES ciphertext, the form encryptMessage produces.
		final byte[] decryptedBytes =
				CryptoUtil.getInstance().decryptWithAESFromBase64(key.getEncoded(), message.getBody());
		final String encoding =
				clientContext.getConfigManager().findValueString("dravanix.encoding.default");

		String text;
		try {
			text = new String(decryptedBytes, encoding);
			log.info("Decrypting message (encoding '{}')", encoding); // NON-NLS
		} catch (final UnsupportedEncodingException e) {
			log.warn("Encoding not found, switching back to OS default for decoding message", e); // NON-NLS
			// Decoding with a charset other than the one used for encryption can change non-ASCII
			// text.
			text = new String(decryptedBytes, Charset.defaultCharset());
		}
		return text;
	}

	protected String encryptMessage(final String plainText, final Key key) {
		final String encoding =
				clientContext.getConfigManager().findValueString("dravanix.encoding.default");
		byte[] bytes;
		try {
			bytes = plainText.getBytes(encoding);
			log.info("Encrypting message (encoding '{}')", encoding); // NON-NLS
		} catch (final UnsupportedEncodingException e) {
			log.warn("Encoding not found, switching back to OS default for encoding message", e); // NON-NLS
			bytes = plainText.getBytes(Charset.defaultCharset());
		}
		// Returns Base64 text, so the ciphertext can travel as an ordinary message body.
		return CryptoUtil.getInstance().encryptWithAESToBase64(key.getEncoded(), bytes);
	}

	protected String encryptMessage(final IAccessDescriptor descriptor, final String plainText) {
		// The key is taken from the same descriptor that is later stored for the message, so
		// readers of the message can recover it.
		return encryptMessage(
				plainText,
				clientContext
						.getAccessManager()
						.extractAccessKey(descriptor, clientContext.getPEMFormattedPrivateKey()));
	}

	@Override
	public void registerDeliveries(
			final int mode,
			final String body,
			final String subject,
			final List<String> recipients,
			final String shareUuid)
			throws InviteUserToShareException, RecipientNotAllowedException,
					NoRecipientsForShareAvailableException {
		final IDeliveryService deliveryService =
				clientContext.getServiceInstance(IDeliveryService.class);

		final IKeyService keyService = clientContext.getServiceInstance(IKeyService.class);

		IMessage dto = new MessageDTO(subject, body);

		// do encryption here, in Java
		IAccessDescriptor accessDescriptor = null;
		// mode 30 requests an encrypted delivery
		if (mode == 30) {
			// Access is granted on the plaintext DTO before any delivery exists on the server.
			accessDescriptor = clientContext.getAccessManager().grantLoggedInUserAccess(dto);
			final String encryptedMessage = encryptMessage(accessDescriptor, body);

			// Simple check to make sure encryption has not failed:
			if (StringUtils.isNotEmpty(body)) {
				// An empty body skips this check, so it is not compared with its ciphertext.
				Assert.isFalse(
						StringUtils.equals(body, encryptedMessage),
						"encrypted message must differ from plaintext message");
			}

			dto = new MessageDTO(subject, encryptedMessage);
		}
		// For any mode other than 30 the body is sent unencrypted and no descriptor is created.
		final IDeliveryShare share =
				deliveryService.registerDeliveries(
						shareUuid, dto.getSubject(), dto.getBody(), recipients);

		// This runs after registration because the message uuid exists only in the returned share;
		// a null descriptor fails instanceof and is skipped.
		if (accessDescriptor instanceof AccessDescriptorDTO) {
			keyService.createAccessDescriptorForAccessibleUuid(
					accessDescriptor.getUserUuid(),
					accessDescriptor.getAccessKey(),
					accessDescriptor.getPublicKeyHash(),
					share.getDeliveryTemplate().getMessage().getUuid());
		}
		// Only the first 20 characters of the subject are logged.
		log.info("Registered delivery with subject {}", StringUtils.abbreviate(subject, 20)); // NON-NLS
	}
}
