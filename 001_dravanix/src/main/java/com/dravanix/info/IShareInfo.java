/*
 * Exposes the child nodes of a share as a list.
 */
package com.dravanix.info;

import com.dravanix.model.INode;

import java.util.List;

public interface IShareInfo {

	List<INode> getChildren();
}
