/*
 * Holds the child nodes of a delivery share, as IShareInfo requires; it defines no equals, so
 * comparison is by identity.
 */
package com.dravanix.dto;

import com.dravanix.info.IDeliveryShareInfo;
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
public class DeliveryShareInfoDTO implements IDeliveryShareInfo, Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Starts empty rather than null.
	 */
	private List<INode> children = new ArrayList<>();
}
