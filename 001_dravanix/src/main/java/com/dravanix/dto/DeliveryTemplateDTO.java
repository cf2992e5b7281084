/*
 * Keeps the message and the recipient address strings that a template holds; equality uses only
 * the uuid.
 */
package com.dravanix.dto;

import com.dravanix.model.IDeliveryTemplate;
import com.dravanix.model.IMessage;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@NoArgsConstructor
@EqualsAndHashCode(of = "uuid")
public class DeliveryTemplateDTO implements IDeliveryTemplate, Serializable {
	private static final long serialVersionUID = 1L;

	private String uuid;
	private IMessage message;
	/**
	 * Plain address strings rather than user objects; empty by default.
	 */
	private List<String> recipients = new ArrayList<>();
}
