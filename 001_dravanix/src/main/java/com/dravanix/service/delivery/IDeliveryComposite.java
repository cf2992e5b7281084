package com.dravanix.service.delivery;

import com.dravanix.exception.InviteUserToShareException;
import com.dravanix.exception.NoRecipientsForShareAvailableException;
import com.dravanix.exception.RecipientNotAllowedException;
import com.dravanix.model.IMessage;
import com.dravanix.service.composite.IServiceComposite;

import java.util.List;

/**
 * Allows to access Composite services directly, e.g. with encryption on client side. These do not
 * represent a web service, but contain composite functionality.
 */
public interface IDeliveryComposite extends IServiceComposite {

	/**
	 * Decrypts a message with provided objects
	 *
	 * @param message encrypted message
	 * @return decrypted message body
	 */
	String decryptMessage(IMessage message);

	/**
	 * Registers a delivery through IDeliveryService. Mode 30 encrypts the body on the client and
	 * stores an access descriptor for the created message, while other modes send the body
	 * unencrypted. The subject is never encrypted.
	 */
	void registerDeliveries(
			int mode, String body, String subject, List<String> recipientUuids, String shareUuid)
			throws InviteUserToShareException, RecipientNotAllowedException,
					NoRecipientsForShareAvailableException;
}
