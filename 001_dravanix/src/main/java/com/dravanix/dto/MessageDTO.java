/*
 * Holds a message's subject and body; equality uses uuid only.
 */
package com.dravanix.dto;

import com.dravanix.model.IMessage;

import java.io.Serializable;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
@EqualsAndHashCode(of = "uuid")
public class MessageDTO implements IMessage, Serializable {
	private static final long serialVersionUID = 1L;

	private String uuid;
	private String subject;
	private String body;

	/**
	 * The uuid stays null, so new messages compare equal until a uuid is set.
	 */
	public MessageDTO(String subject, String body) {
		this.subject = subject;
		this.body = body;
	}
}
