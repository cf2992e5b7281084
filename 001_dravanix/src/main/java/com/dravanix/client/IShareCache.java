package com.dravanix.client;

import com.dravanix.exception.RegistrationException;
import com.dravanix.model.IFolder;
import com.dravanix.model.INode;
import com.dravanix.model.IShare;

import java.io.Serializable;
import java.util.List;

import javax.swing.tree.TreePath;

/**
 * Interface definition of the share cache providing access to all existing shares
 */
public interface IShareCache extends Serializable {

	/**
	 * Fields declared in an interface are implicitly public static final, so this is one shared
	 * constant visible to every implementer and not an instance field.
	 */
	long serialVersionUID = -1038246968514708656L;

	/**
	 * Delay in milliseconds until a node marked as changed locally expires.
	 */
	int CHANGED_LOCALLY_EXPIRATION_DELAY = 1000;

	/**
	 * Adds a node with the given path to the cache or updates it.
	 * 
	 * @param node
	 *            the node that shall be added to the cache
	 * @param path
	 *            the path of the node that shall be added to the cache
	 */
	void addOrUpdateNode(INode node, String path);

	/**
	 * Adds or updates a Share to the local share cache.
	 * 
	 * @param share
	 *            the share to be added
	 */
	void addOrUpdateShare(IShare share);

	/**
	 * Adds or updates multiple Shares to the local share cache.
	 * 
	 * @param shareDTOs
	 *            the shares to be added
	 */
	void addOrUpdateShares(List<IShare> shareDTOs);

	/**
	 * Filters the passed node list and removes all child elements that are
	 * already part of the share.
	 * 
	 * @param nodes
	 *            the nodes that should be filtered
	 * @return the filtered list that contain only parent elements of sharings
	 */
	List<INode> filterNestedChildren(List<INode> nodes);

	/**
	 * Searches for the children of the passed node and returns a list of them.
	 * 
	 * @param selectedNode
	 *            the node for which children will be searched for
	 * @return a list with the children of the passed node
	 */
	List<INode> findChildren(INode selectedNode);

	/**
	 * Searches for the node with the corresponding uuid and returns it.
	 * 
	 * @param nodeUuid
	 *            UUID of the node we want to find in the cache
	 * @return the node with the passed uuid
	 */
	INode findNodeByUuid(String nodeUuid);

	/**
	 * @param selectedNode
	 *            End of the path that is looked for
	 * @param flagExists
	 *            flag controlling how the path is built
	 * @return the list of nodes to the given node
	 */
	List<INode> getFlatPathToNode(INode selectedNode, boolean flagExists);

	/**
	 * Returns whether the node with the given UUID is marked as changed locally.
	 * 
	 * @param uuid
	 *            the UUID of the node to be verified whether it is marked as
	 *            changed or not.
	 * @return true if the given node has changed locally
	 */
	Boolean getHasNodeChangedLocally(String uuid);

	/**
	 * Returns whether the node with the given UUID has any children in the share
	 * cache.
	 * 
	 * @param uuid
	 *            the UUID of the node to be verified whether it has children.
	 * @return true if there are children available, false if no children where
	 *         found
	 */
	Boolean getHasNodeChildren(String uuid);

	/**
	 * Searches for the parent node of the specified node and returns it.
	 * 
	 * @param child
	 *            the node, for which the parent will be searched for
	 * @return the parent node
	 */
	INode getParent(INode child);

	/**
	 * Searches for the corresponding path in the cache and returns it.
	 * 
	 * @param selectedNode
	 *            which is the end of requested path
	 * @return the corresponding TreePath in the tree
	 */
	TreePath getPathToNode(INode selectedNode);

	/**
	 * Returns whether redistribution is required for adding a new user to the
	 * share with specified UUID.
	 * 
	 * @param shareUuid
	 *            the UUID of the share to be verified whether redistribution is
	 *            required for adding a user
	 * @return whether redistribution is required
	 */
	Boolean getRedistributionRequiredForShare(String shareUuid);

	/**
	 * Returns whether the share with the given UUID allows inviting users.
	 * 
	 * @param shareUuid
	 *            the UUID of the share to be verified whether it allows
	 *            inviting users
	 * @return true if the share allows inviting users else false is returned.
	 */
	Boolean getShareAllowsInvitingUsers(String shareUuid);

	/**
	 * Returns the corresponding share for a node.
	 * 
	 * @param node
	 *            the node whose corresponding share is to be found.
	 * @return the corresponding share for a node
	 */
	IShare getShareByNode(INode node);

	/**
	 * Returns a list with all Shares that are currently cached in the share
	 * cache.
	 * 
	 * @return the list with all Shares that are currently cached in the share
	 *         cache.
	 */
	List<IShare> getShares();

	/**
	 * Inserts a node below the given parent folder.
	 * 
	 * @param nodeToInsert
	 *            the node to insert
	 * @param parentNode
	 *            the nearest ancestor of the node to be inserted
	 * @return the node inserted
	 * @throws RegistrationException
	 *             if the node can not be inserted
	 */
	INode insertNode(INode nodeToInsert, IFolder parentNode) throws RegistrationException;

	/**
	 * Determines whether the given child is a descendant of the given parent.
	 * 
	 * @param child
	 *            the child to be checked for whether it is a descendant of
	 *            parent
	 * @param parent
	 *            the parent node
	 * @return true if the child is a descendant or false otherwise
	 */
	boolean isDescendant(INode child, INode parent);

	/**
	 * Prints the current state of the share cache.
	 */
	void printCache();

	/**
	 * Prints the subtree with the given node as its root.
	 * 
	 * @param root
	 *            the node that will be root of the printed tree.
	 */
	void printCache(INode root);

	/**
	 * Refreshes the given node and its children in the cache.
	 * 
	 * @param node
	 *            the node to be refreshed
	 */
	void refreshNodeAndChildren(INode node);

	/**
	 * Reloads all shares and saves the share information to the cache.
	 */
	void refreshShareCache();

	/**
	 * Removes all children from the cache with the given parent.
	 * 
	 * @param nodeWithChildrenToRemove
	 *            the parent node with children to remove
	 */
	void removeChildren(INode nodeWithChildrenToRemove);

	/**
	 * Removes the element with the passed node from the share cache.
	 * 
	 * @param nodeToRemove
	 *            the node to be removed from the cache
	 */
	void removeElementFromCache(INode nodeToRemove);

	/**
	 * Removes a share from the cache.
	 * 
	 * @param nodeToRemove
	 *            the node to be removed from the cache
	 */
	void removeShareFromCache(INode nodeToRemove);

	/**
	 * Sets whether the node has changed locally or not.
	 * 
	 * @param uuid
	 *            the uuid of the node to be marked
	 * @param hasNodeChangedLocally
	 *            true if the node has changed or false if no change has been
	 *            performed.
	 */
	void setNodeChangedLocally(String uuid, Boolean hasNodeChangedLocally);

	/**
	 * Sets whether redistribution is required for adding a new user to a share
	 * with the given UUID.
	 * 
	 * @param shareUuid
	 *            the UUID of the share to be marked whether redistribution is
	 *            required for adding a user
	 * @param redistributionRequiredForAddingUser
	 *            true if redistribution is required, false if redistribution is
	 *            not required.
	 */
	void setRedistributionRequiredForShare(String shareUuid, boolean redistributionRequiredForAddingUser);

	/**
	 * Sets whether the share with the given UUID allows inviting users.
	 * 
	 * @param shareUuid
	 *            the UUID of the share to be marked whether it allows inviting
	 *            users
	 * @param shareAllowsInvitingUsers
	 *            true if the share allows inviting users else false is passed.
	 */
	void setShareAllowsInvitingUsers(String shareUuid, boolean shareAllowsInvitingUsers);

	/**
	 * Searches for the share with the given UUID using exact or inexact search
	 * in the share cache.
	 * 
	 * @param shareUuid
	 *            the UUID of the share to be found
	 * @param exactSearch
	 *            whether an exact search is performed
	 * @return true if the share exists inside the share cache or false
	 *         otherwise
	 */
	boolean shareExists(String shareUuid, boolean exactSearch);

	/**
	 * Searches for the share with the given UUID in the share cache. See also
	 * {@link #shareExists(String, boolean)}.
	 *
	 * @param shareUuid
	 *            the UUID of the share to be found
	 * @return true if the share exists inside the share cache or false
	 *         otherwise
	 */
	boolean shareExists(String shareUuid);

}
