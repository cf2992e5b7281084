package com.dravanix.info;

import com.dravanix.model.IDelivery;
import com.dravanix.model.INode;

import java.util.List;

public interface IDeliveryInfo {

	IDelivery getDelivery();

	/** The files of the delivery share, as FileNodeDTOs. */
	List<INode> getFiles();
}
