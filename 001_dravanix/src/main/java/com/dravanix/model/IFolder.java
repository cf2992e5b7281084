/*
 * A folder node of a share tree; it declares no methods beyond INode.
 */
package com.dravanix.model;

public interface IFolder extends INode {
}
