package com.dravanix.client.cache;

import com.dravanix.exception.InviteUserToShareException;
import com.dravanix.exception.LicensedNumberOfSharesExceededException;
import com.dravanix.exception.ReadShareMembersException;
import com.dravanix.exception.RegistrationException;
import com.dravanix.exception.ShareMembershipDeleteException;
import com.dravanix.exception.ShareNameAlreadyExistsException;
import com.dravanix.exception.ShareNameIsReservedException;
import com.dravanix.exception.ShareNameNotAllowedException;
import com.dravanix.model.IFolder;
import com.dravanix.model.INode;
import com.dravanix.model.IRecipient;
import com.dravanix.model.IShare;
import com.dravanix.model.IShareMembership;
import com.dravanix.service.IShareService;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.swing.tree.TreePath;

/**
 * Interface to define service specific operations to enable a lightweight server connection.
 */
public interface IServiceWrapper extends Serializable {
	/**
	 * Returns all nodes identified by the unique identifiers which were release or do no longer exist in the server.
	 * 
	 * @param nodesUuids list with the node's unique identifiers to be checked
	 * @return all identifiers for nodes which are release or do no longer exist
	 */
	public Map<String, Boolean> areNodesReleased(final List<String> nodesUuids);

	/**
	 * Invalidates the element in the cache and refreshes it with newest data from server.
	 * 
	 * @param share to be refreshed
	 */
	public void clearOrRefreshShareCache(final IShare share);

	/**
	 * Copies an existing node to a uuid using the specified new name. If the parent folder already contains a node with the new name, this
	 * node will be deleted automatically.
	 * 
	 * @param nodeToCopy Node to be copied to <code>newParent</code> folder
	 * @param newParent Folder to put the node in with the new name.
	 * @throws RegistrationException in case something went wrong
	 */
	public void copyAndOverwriteNode(final INode nodeToCopy, final IFolder newParent) throws RegistrationException;

	/**
	 * Copies an existing node to a uuid using the specified new name
	 * 
	 * @param nodeToCopy Node to be copied to <code>newParent</code> folder
	 * @param newParent Folder to put the node in with the new name.
	 * @param newName New name, or name of the node in target folder.
	 * @throws RegistrationException in case something went wrong
	 */
	public void copyNode(final INode nodeToCopy, final IFolder newParent, final String newName) throws RegistrationException;

	/**
	 * Creates a new share in the Content Library Host Server.
	 * 
	 * @param shareName name of the share
	 * @return the newly created {@link IShare}
	 * @throws ShareNameAlreadyExistsException if the share name exists, throws an appropriate error
	 * @throws ShareNameIsReservedException if the share is reserved, throws an appropriate error
	 * @throws ShareNameNotAllowedException if the share is not allowed, throws an appropriate error
	 * @throws LicensedNumberOfSharesExceededException thrown in case of server does not allow any more of this kind of shares
	 */
	public IShare createShare(final String shareName) throws ShareNameAlreadyExistsException, ShareNameIsReservedException,
			ShareNameNotAllowedException, LicensedNumberOfSharesExceededException;

	/**
	 * Deletes the given node from the server. The node will then immediately be removed from the repository, regardless whether the item is
	 * only referenced in the repository or is actually stored on disk.
	 * 
	 * @param nodeToDelete to be deleted
	 */
	public void deleteNode(final INode nodeToDelete);

	/**
	 * Deletes a share.
	 * 
	 * @param shareToBeDeleted share to be deleted
	 */
	public void deleteShare(final IShare shareToBeDeleted);

	/**
	 * Tries to delete all existing children of the node fragments passed to the method and returns the list of now empty fragment nodes.
	 * Empty or duplicate nodes will be removed from the resulting list.
	 * 
	 * @param fragmentsToDelete node fragments to be analyzed for nested children to be deleted
	 * @return the list of now flattened fragments
	 */
	public List<INode> filterNestedChildren(final List<INode> fragmentsToDelete);

	/**
	 * Gets a list of all shares the logged in user has access to.
	 * 
	 * @return list of {@link IShare} elements
	 */
	public List<IShare> findAllSharesByLoggedInUser();

	/**
	 * Finds the child in passed in element by passed in name.
	 * 
	 * @param parent Parent folder to find an item by its name.
	 * @param childName The child name to be found in parent.
	 * @return The child with the name in parent
	 */
	public INode findChildByName(final INode parent, final String childName);

	/**
	 * Finds children of given parent. If <code>updateCache</code> is passed <code>true</code>, then the children already collected by
	 * earlier calls in the local cache will get removed and files contained in parent folder will get reread from disk.
	 * 
	 * @param parent Folder to get children from
	 * @param updateCache Determines whether an update of possibly cached children should happen.
	 * @return Children in parent
	 */
	public List<INode> findChildren(final INode parent, final boolean updateCache);

	/**
	 * Finds the node's children or returns an empty list if there are none. Calling findChildren(node, false) on a node makes
	 * the repository try the cache first. No refresh will take place during retrieving the data.
	 * 
	 * @param parent Node to find the children for.
	 * @return List of children for the node, can be empty.
	 */
	public List<INode> findChildren(final INode parent);

	/**
	 * Finds the node's children or returns an empty list if there are none. Calling findChildren(node, false) on a node makes
	 * the repository try the cache first. No refresh will take place during retrieving the data.
	 * 
	 * @param parent Node to find the children for.
	 * @return List of children for the node, can be empty.
	 */
	public List<INode> findChildrenAsync(final INode parent);

	/**
	 * Searches a folder by name in parent's children.
	 * 
	 * @param parent the parent folder
	 * @param name the name of the child of interest
	 * @return the folder which is searched for OR <code>null</code> in case no child with the given name is found OR such found
	 *         child is a file
	 */
	public INode findFolderChildByName(final INode parent, final String name);

	/**
	 * Searches a leaf by name in parent's children.
	 * 
	 * @param parent the parent folder
	 * @param name the name of the child of interest
	 * @return the leaf which is searched for OR <code>null</code> in case no child with the given name is found OR such found
	 *         child is a folder
	 */
	public INode findLeafChildByName(final INode parent, final String name);

	/**
	 * Gets a list of all share memberships for the specified share.
	 * 
	 * @param shareUuid unique identifier of the share
	 * @return list of {@link IShareMembership} elements
	 * @throws ReadShareMembersException read members of a share produced an error
	 */
	public List<IShareMembership> findShareMembershipsByShare(final String shareUuid) throws ReadShareMembersException;

	/**
	 * Gets the logged in user's share membership for the specified share.
	 * 
	 * @param shareUuid unique identifier of the share
	 * @return the corresponding {@link IShareMembership} element
	 * @throws ReadShareMembersException read members of a share produced an error
	 */
	public IShareMembership findShareMembershipsByShareByLoggedInUser(final String shareUuid) throws ReadShareMembersException;

	/**
	 * Returns list of parents from root to node or from node to root.
	 * 
	 * @param nodeToCheck Node to get a representation for.
	 * @param includeSelf Determines whether the input node should be part of the resulting list.
	 * @return List of parents from root to node or from node to root including the node itself.
	 */
	public List<INode> getFlatPathToNode(final INode nodeToCheck, final boolean includeSelf);

	/**
	 * Query if a node hash changed during file system watching, but the workspace is not yet updated with the new hash.
	 * 
	 * @param uuid of the node to be queried
	 * @return a Boolean value which represents the suspected change
	 */
	public Boolean getHasNodeChangedLocally(final String uuid);

	/**
	 * Returns the {@link IShareService} from which this wrapper was created. In case this wrapper wraps the file handler of the embedded spot
	 * system repository, this will be <code>null</code>.
	 * 
	 * @return the {@link IShareService} in which this wrapper was created.
	 */
	public IShareService getInternalService();

	/**
	 * Returns a node based on the UUID.
	 * 
	 * @param uuid UUID of the node to be searched for.
	 * @return the node found matching the UUID specified.
	 */
	public INode getNodeByUuid(final String uuid);

	/**
	 * Returns a node based on the uuid, and optionally returns it with its children nodes.
	 * 
	 * @param uuid UUID of node to be found
	 * @param withChildren whether to return the node with children nodes
	 * @return the node found for UUID or <code>null</code> if node is not found in the cache
	 */
	public INode getNodeByUuid(final String uuid, final boolean withChildren);

	/**
	 * Returns the parent folder of an arbitrary node.
	 * 
	 * @param node the node of interest
	 * @return the parent folder if any or <code>null</code> if node is root node
	 */
	public IFolder getParent(final INode node);

	/**
	 * Returns the share in which passed in node exists.
	 * 
	 * @param node The share in which the node is located.
	 * @return The share containing the node or null if not part of any share.
	 */
	public IShare getShareByNode(final INode node);

	/**
	 * Returns the {@link TreePath} to get to a node, containing all nodes from root down to node and the node itself.
	 * 
	 * @param node The node to get the path to.
	 * @return A path from root to the node.
	 */
	public TreePath getTreePathToNode(final INode node);

	/**
	 * Check if there are nodes children or not.
	 * 
	 * 
	 * @param nodeToCheck node to check for any children
	 * @return <code>true</code> in case node has children, <code>false</code> else.
	 */
	public boolean hasChildren(final INode nodeToCheck);

	/**
	 * Checks if a node is the last node in a path without any children.
	 * 
	 * 
	 * @param nodeToCheck node to check for any subfolders
	 * @return <code>true</code> in case node has no children, <code>false</code> else.
	 */
	public boolean hasNodeNoSubfolders(final INode nodeToCheck);

	/**
	 * Returns if a share specified is in the state of not being ready.
	 * 
	 * @param shareUuid The share in question.
	 * @return true if share is not ready, otherwise false.
	 */
	public boolean hasSharePendingAccessDescriptors(final String shareUuid);

	/**
	 * Inserts a new node in the shared folder structure. This can be a new file or an empty folder. After having saved the file itself to
	 * disk, this is able to setup the representation for the new file in the folder structure.
	 * 
	 * @param newNode To be inserted into below node.
	 * @param parent The parent node to be inserted into.
	 * @return The inserted node.
	 * @throws RegistrationException in case something went wrong
	 */
	public INode insertNode(final INode newNode, final IFolder parent) throws RegistrationException;

	/**
	 * Inserts a new node in the shared folder structure. This can be a new file or an empty folder. After having saved the file itself to
	 * disk, this is able to setup the representation for the new file in the folder structure.
	 * 
	 * @param newNode To be inserted into below node.
	 * @param parentUuid The unique identifier of the parent node to be inserted into.
	 * @return The inserted node.
	 * @throws RegistrationException in case something went wrong
	 */
	public INode insertNode(final INode newNode, final String parentUuid) throws RegistrationException;

	/**
	 * Invites a user to the share.
	 * 
	 * @param shareToShare share to be shared with specified users
	 * @param shareMembersUuids the to be invited users
	 * @return the {@link IShareMembership} elements which represent the memberships which were created
	 * @throws InviteUserToShareException invitation of a user to a share produced an error
	 */
	public List<IShareMembership> inviteUserToShare(final IShare shareToShare, final List<String> shareMembersUuids)
			throws InviteUserToShareException;

	/**
	 * Query if a node is identified as child of another node recursively. It passes through the parents hierarchy for this check. If one of
	 * the parents UUIDs matches the possible ancestor, the check returns true.
	 * 
	 * @param child node to be found in the hierarchy above the passed in node
	 * @param possibleAncestor the possible ancestor node
	 * @return <code>true</code> in case the node is found in the ancestors hierarchy, <code>false</code> otherwise
	 */
	public boolean isDescendant(final INode child, final INode possibleAncestor);

	/**
	 * Query if a node is identified as child of another node list recursively. It passes through the parents hierarchy for this check. If
	 * one of the parents UUIDs matches one of the ancestor uuids, the check returns true.
	 * 
	 * @param child node to be found in the hierarchy above the passed in node
	 * @param possibleAncestors the possible ancestor nodes
	 * @return <code>true</code> in case the node is found in the ancestors hierarchy, <code>false</code> otherwise
	 */
	public boolean isDescendant(final INode child, final List<INode> possibleAncestors);

	/**
	 * Checks if redistribution is required for a share.
	 * 
	 * @param shareUuid unique identifier of the share to be checked
	 * @return <code>true</code> if redistribution is required, otherwise <code>false</code>
	 * @throws ReadShareMembersException read members of a share produced an error
	 */
	public boolean isRedistributionRequiredForShare(final String shareUuid) throws ReadShareMembersException;

	/**
	 * Checks if a share exists.
	 * 
	 * @param uuid unique identifier of share
	 * @return <code>true</code> in case share of given id exists, <code>false</code> else
	 */
	public boolean isShareExists(final String uuid);

	/**
	 * Verifies if a given share is in local memory cache.
	 * 
	 * @param share to be verified
	 * @return <code>true</code> in case share is a local memory cache (or Spot String Tree), <code>false</code> else
	 */
	public boolean isShareLoaded(final String share);

	/**
	 * Checks whether a share with the passed in name is already existing.
	 * 
	 * @param shareName share name to be checked
	 * @return <code>true</code> if name is found to be a reserved word, <code>false</code> else
	 */
	public boolean isShareNameReserved(final String shareName);

	/**
	 * Query whether the license of the server allows creating new shares.
	 * 
	 * @return the truth value in question
	 */
	public boolean isLicensedAmountOfSharesReached();

	/**
	 * Checks if redistribution by key replacement is required for a specific share and a specific share member.
	 * 
	 * @param shareUuid the unique identifier of the share tro be checked
	 * @param shareMemberUuid the unique identifier of the share member to be checked
	 * @return <code>true</code> in case redistribution for the user is required, <code>false</code> else
	 */
	public boolean isShareRedistributionRequiredForUser(final String shareUuid, final String shareMemberUuid);

	/**
	 * Moves a node in the repository from one parent to another, retaining its type.
	 * 
	 * @param nodeToMove Node to be moved
	 * @param targetFolder Target folder to move into
	 */
	public void moveAndOverwriteNode(final INode nodeToMove, final IFolder targetFolder);

	/**
	 * Moves a node in the repository from one parent to another, retaining its type. It is allowed to rename the node at the same time,
	 * therefore the caller needs to pass a fully qualified target path.
	 * 
	 * @param nodeToMove Node to be moved
	 * @param targetFolder Target path to move into, must be fully qualified path and contain a new node name.
	 */
	public void moveNode(final INode nodeToMove, final IFolder targetFolder);

	/**
	 * Checks if a folder already contains a certain child node by name.
	 * 
	 * @param parentUuid to get checked for <code>nodeName</code>
	 * @param nodeName to determine existence in <code>parentUuid</code>
	 * @return <code>true</code> in case the node exists, <code>false</code> else
	 */
	public boolean nodeExists(final String parentUuid, final String nodeName);

	/**
	 * Refreshes the content of a node and its children from the disk.
	 * 
	 * @param fragmentRoot change node to reread content of all children from
	 */
	public void refreshNodeAndChildren(final INode fragmentRoot);

	/**
	 * Refreshes the share cache. Clears all CL shares from cache and forces a reread from the CL server.
	 */
	public void refreshShareCache();

	/**
	 * Removes all children from cache.
	 * 
	 * @param parentNode The parent node to remove child nodes from cache for
	 */
	public void removeChildrenFromCache(final INode parentNode);

	/**
	 * Removes a single element from cache.
	 * 
	 * @param elementToRemoveFromCache the element to be removed from cache. If a folder is removed, this will not remove any children!
	 */
	public void removeElementFromCache(final INode elementToRemoveFromCache);

	/**
	 * Removes any members from a share specified as <code>shareUuid</code> with the uuids parsed in <code>userUuids</code>.
	 * 
	 * @param shareUuid The unique identifier of the share.
	 * @param userUuids The unique identifiers of the users to be removed from this share.
	 * @throws ShareMembershipDeleteException in case there are errors removing a member from a share
	 */
	public void removeMembersFromShare(final String shareUuid, final List<String> userUuids) throws ShareMembershipDeleteException;

	/**
	 * Removes the logged in user as share membership from a share specified as <code>shareUuid</code>.
	 * 
	 * @param shareUuid The unique identifier of the share.
	 * @throws ShareMembershipDeleteException in case there are errors removing the user from a share
	 */
	public void removeLoggedInUserFromShare(final String shareUuid) throws ShareMembershipDeleteException;

	/**
	 * Saves a node in the repository.
	 * 
	 * @param nodeToSave new node to be saved
	 * @return node with updated values after the save operation. Same node is returned!
	 */
	public INode saveNode(final INode nodeToSave);

	/**
	 * Changes the flag whether only owner can invite users or not
	 * 
	 * @param share to save
	 * @param ownerOnlyPolicy determines whether ony owner can invite users to a share
	 * @return the edited share if update was successful, <code>null</code> else
	 */
	public IShare setAndSaveOnlyOwnerInvitesOnShare(final IShare share, final boolean ownerOnlyPolicy);

	/**
	 * Changes the flag whether only original creator can edit the share and its content.
	 * 
	 * @param share to save
	 * @param readonly determines whether ony owner can invite users to a share
	 * @return the edited share if update was successful, <code>null</code> else
	 */
	public IShare setAndSaveReadonlyForMembersOnShare(final IShare share, final boolean readonly);

	/**
	 * Sets a value towards the cache about a changed node, which is not yet updated and transmitted to the server.
	 * 
	 * @param nodeUuid is the unique identifier of the node to be queried
	 * @param hasChangedLocally which represents the suspected change
	 */
	public void setNodeChangedLocally(final String nodeUuid, final Boolean hasChangedLocally);

	/**
	 * Checks if a share is allowing members to invite other people.
	 * 
	 * @param shareToBeChecked the share to be checked
	 * @return true of the owner is the only user which is allowed to invite people to a share
	 */
	public boolean shareAllowesInvitingUsers(final IShare shareToBeChecked);

	/**
	 * Query whether members are allowed to invited users to a share.
	 * 
	 * @param share the share of interest
	 * @return <code>true</code> in case users are allowed to invite users to this share,<code>false</code> else
	 */
	public Boolean shareAllowsInvitingUsers(final IShare share);
	
	/**
	 * Regrant access for users to shares. This includes to also stop access for users, whose access was removed.
	 * @param share Share to gain access of.
	 * @param recipients List of recipients of the new access grant.
	 */
	public void regrantAccessToUsers(final IShare share, final Collection<IRecipient> recipients) ;
}
