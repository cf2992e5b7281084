package com.dravanix.client;

import com.dravanix.model.INode;

import java.util.List;

/**
 * Node object for a cached tree structure.
 *
 */
public interface ICachedNode {


  /**
   * These are compile-time constants on an interface and are inlined into every class that reads
   * them. Changing a value requires recompiling those classes. All five currently share the value
   * 0.
   */
  int NODE_EXPIRATION_DELAY = 0; // keine zeitliche Den Cache ablaufen lassen
  int CHILDREN_EXPIRATION_DELAY = 0; // keine zeitliche Den Cache ablaufen lassen
  int SHARE_ALLOWS_INVITING_USERS_EXPIRATION_DELAY = 0; // keine zeitliche Den Cache ablaufen lassen
  int SHARE_RELEASE_PENDING_EXPIRATION_DELAY = 0; // keine zeitliche Den Cache ablaufen lassen
  int FOLDER_SIZE_EXPIRATION_DELAY = 0; // keine zeitliche Den Cache ablaufen lassen

  /**
   * @return child nodes
   */
  List<ICachedNode> getChildren();

  /**
   * @param children set children
   */
  void setChildren(List<ICachedNode> children);

  /**
   * @return node's data
   */
  INode getNode();

  /**
   * @param node set node's data
   */
  void setNode(INode node);

  /**
   * @return the node type
   */
  Class<? extends INode> getNodeType();

  /**
   * @return parent node
   */
  ICachedNode getParent();

  /**
   * @return whether the share containing this node allows inviting users
   */
  Boolean getShareAllowsInvitingUsers();

  /**
   * @return true if a release process for the share containing this node is running on the server
   */
  Boolean getShareIsReleasePending();

  /**
   * @param isReleasePending whether a release process for the share containing this node is running on the server
   */
  void setShareIsReleasePending(Boolean isReleasePending);

  /**
   *
   * @return whether this node's children are defined
   */
  Boolean hasChildren();

  /**
   * @return whether this node is a folder
   */
  boolean isFolder();

  /**
   * @return whether the node parameter is a descendant of this node
   */
  boolean isDescendant(ICachedNode node);

  /**
   * @param allowsInvitingUsers whether the share containing this node allows inviting users
   */
  void setShareAllowsInvitingUsers(Boolean allowsInvitingUsers);
}
