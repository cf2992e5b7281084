package com.dravanix.dto;

import com.dravanix.model.IDeliveryShare;
import com.dravanix.model.IDeliveryTemplate;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/** A delivery share: a share whose members are the recipients of its deliveries. */
@Getter
@Setter
@NoArgsConstructor
public class DeliveryShareDTO extends ShareDTO implements IDeliveryShare {
	private static final long serialVersionUID = 1L;

	private long createdDate;
	private long expirationDate;
	private long expirationPeriod;
	private IDeliveryTemplate deliveryTemplate;
}
