/*
 * Describes one delivery from a sender to a recipient, with its message and a security level;
 * equality uses only the uuid.
 */
package com.dravanix.dto;

import com.dravanix.model.IDelivery;
import com.dravanix.model.IMessage;
import com.dravanix.model.IRecipient;
import com.dravanix.model.IUser;

import java.io.Serializable;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@NoArgsConstructor
@EqualsAndHashCode(of = "uuid")
public class DeliveryDTO implements IDelivery, Serializable {
	private static final long serialVersionUID = 1L;

	private String uuid;
	/**
	 * Typed by interface, so any IUser implementation can be set, not only UserDTO.
	 */
	private IUser sender;
	private IRecipient recipient;
	/** A MessageDTO: the client casts it. */
	private IMessage message;
	private int securityLevel;
}
