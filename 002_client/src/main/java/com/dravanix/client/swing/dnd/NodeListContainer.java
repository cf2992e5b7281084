/*
 * Wrapper that carries the dragged node list as the transfer payload.
 */
package com.dravanix.client.swing.dnd;

import com.dravanix.model.INode;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class NodeListContainer {
	private List<INode> nodes;
}
