/*
 * Pairs a delivery with the nodes of its files; it defines no equals, so instances compare by
 * identity.
 */
package com.dravanix.dto;

import com.dravanix.info.IDeliveryInfo;
import com.dravanix.model.IDelivery;
import com.dravanix.model.INode;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@NoArgsConstructor
public class DeliveryInfoDTO implements IDeliveryInfo, Serializable {
	private static final long serialVersionUID = 1L;

	private IDelivery delivery;
	/**
	 * Empty by default, so a delivery without files gives an empty list.
	 */
	private List<INode> files = new ArrayList<>();
}
