package com.dravanix.service;

import com.dravanix.exception.InviteUserToShareException;
import com.dravanix.exception.LicensedNumberOfSharesExceededException;
import com.dravanix.exception.ReadShareMembersException;
import com.dravanix.exception.RegistrationException;
import com.dravanix.exception.ShareMembershipDeleteException;
import com.dravanix.exception.ShareNameAlreadyExistsException;
import com.dravanix.exception.ShareNameIsReservedException;
import com.dravanix.exception.ShareNameNotAllowedException;
import com.dravanix.info.IDeliveryShareInfo;
import com.dravanix.info.IShareInfo;
import com.dravanix.model.IDeliveryShare;
import com.dravanix.model.IFileNode;
import com.dravanix.model.IFolder;
import com.dravanix.model.INode;
import com.dravanix.model.IShare;
import com.dravanix.model.IShareMember;
import com.dravanix.model.IShareMembership;
import com.dravanix.model.transfer.ITransferTicket;

import java.util.List;
import java.util.Map;

/**
 * Shares, delivery shares, memberships and the folder and file tree inside a share. Rules that
 * hold across the methods below:
 */
public interface IShareService extends IService {

    /**
     * Clones the given node into the target folder with the changed names.
     *
     * @param nodeToClone      Source node to clone
     * @param targetFolder     Folder to create the clone in
     * @param alternativeNames Names of nodes to change
     * @throws RegistrationException Thrown if the action is not allowed.
     */
    Map<String, String> cloneAndSaveNode(INode nodeToClone, IFolder targetFolder, String alternativeNames) throws RegistrationException;

    /**
     * Commit the intermediate access grant to the membership for the future user to access the share.
     * Stage of the membership must be <b>pending</b> prior to calling this method.
     *
     * @param shareMembershipUuid UUID of the membership to grant access to
     */
    void commitGrantedAccessToShareMembership(String shareMembershipUuid);

    /**
     * Copying the source node and its tree recursively into the target folder with the given node (also if it is a
     * folder and has children). In the case if the name of the source node already exists then the source node will
     * appear in the target folder with the same name, in other words, the existing file will be deleted
     *
     * @param sourceNode   Node to be copied
     * @param targetFolder Folder to be copied into
     * @throws RegistrationException Potential long lasting process could not be initiated
     */
    void copyAndOverwriteNodeToInternalTarget(INode sourceNode, IFolder targetFolder) throws RegistrationException;
    /**
     * Copy the binary data of inline encrypted files. Furthermore adjust the segment size.
     *
     * @param sourceFile Node to be copied from
     * @param targetFile Node to copy into.
     * @throws RegistrationException Thrown if the file or blob could not be created.
     */
    void copyBinaryDataOfFileNode(IFileNode sourceFile, IFileNode targetFile) throws RegistrationException;

    /**
     * Copying the source node and its tree recursively into the target folder. In the case if the name of the source
     * node already exists then a "Copy" string will be added to the end of the source node's name to differentiate the
     * existing one with the new one
     *
     * @param sourceNode   Node to be copied
     * @param targetFolder Folder to be copied into
     * @throws RegistrationException Potential long lasting process could not be initiated
     */
    void copyNodeToInternalTarget(INode sourceNode, IFolder targetFolder) throws RegistrationException;

    /**
     * Copy the node to the given folder. If a node with the given name already exists, the node will be renamed.
     * @param sourceNode - The node to be copied
     * @param targetFolder - The target to move the source into
     * @param targetName - The name of the node in the target
     * @throws RegistrationException If node cannot be registered as job.
     */
    void copyNodeToInternalTarget(INode sourceNode, IFolder targetFolder, String targetName) throws RegistrationException;

    /**
     * Count the amount of shares in the system.
     *
     * @param includeHomeShares Whether the home shares should also be count (true) or not (false).
     * @return Number of shares.
     */
    long countAllShares(boolean includeHomeShares);

    /**
     * Count the amount of shares in the system, does not count the home shares of tenants into account
     * @return Number of shares.
     */
    long countAllSharesExcludingHomeShares();

    /**
     * Count the amount of shares for the query given.
     *
     * @param findShareString   The string to search for.
     * @param includeHomeShares Whether the home shares should also be count (true) or not (false).
     * @return Number of shares.
     */
    int countAllSharesBySearchPattern(String findShareString, boolean includeHomeShares);

    /**
     * Count the amount of delivery shares which are managed by the user or appear in the result of the search pattern.
     *
     * @param searchPattern Search pattern to search the shares by.
     * @return The amount of delivery shares found belonging to the logged in user
     */
    int countDeliverySharesByLoggedInUserAndSearchPattern(String searchPattern);

    /**
     * Count the amount of delivery shares which are managed by the user and have the given state.
     *
     * @param deliveryState State as int to search for.
     * @return The amount of delivery shares of the logged in tenant having the given state
     */
    int countDeliverySharesByLoggedInUserAndDeliveryState(int deliveryState);

    /**
     * Count the amount of delivery shares which are managed by the user and match the given pattern in their name, description and mail.
     *
     * @param searchPattern Search pattern to search the shares by.
     * @param deliveryState State as int to search for.
     * @return The amount of delivery shares of the logged in tenant having the given state and search pattern
     */
    int countDeliverySharesByLoggedInUserAndSearchPatternAndDeliveryState(String searchPattern, int deliveryState);

    /**
     * Count the amount of delivery shares which are managed by the user or appear in the result of the search pattern.
     *
     * @return The amount of delivery shares found belonging to the logged in user
     */
    int countDeliverySharesByLoggedInUser();

    /**
     * Create a delivery share containing specific attributes an persists it before returning the {@link IDeliveryShare} object.
     *
     *
     * @param expireTimeInDays Number of days that this delivery share is to be available
     * @param maxFileSize      Maximum size in byte for the file to upload
     * @return The saved {@link IDeliveryShare} object
     */
    IDeliveryShare createAndSaveDeliveryShare(int expireTimeInDays, long maxFileSize, boolean expectEncryptedData);

    /**
     * Create a delivery share containing specific attributes an persists it before returning the {@link IDeliveryShare} object.
     *
     * @param expireTimeInDays Number of days that this delivery share is to be available
     * @param maxFileSize      Maximum size in byte for the file to upload
     * @return The saved {@link IDeliveryShare} object
     */
    IDeliveryShare createAndSaveDeliveryShareForWebUpload(int expireTimeInDays, long maxFileSize, boolean expectEncryptedData);


    /**
     * Create a delivery share specifically for the {@link ShareClientController}.
     * .
     *
     * @param expireTimeInDays    Number of days that this delivery share is to be available
     * @param maxDeliveryFileSize Maximum size in byte for the file to upload
     * @return the newly persisted instance
     */
    IDeliveryShare createAndSaveDeliveryShareFromShareClient(int expireTimeInDays, long maxDeliveryFileSize);

    /**
     * Create a delivery share specifically for the {@link UploadClientController}.
     *
     * @param expireTimeInDays    Number of days that this delivery share is to be available
     * @param maxDeliveryFileSize Maximum size in byte for the file to upload
     * @return the newly persisted instance
     */
    IDeliveryShare createAndSaveDeliveryShareFromUploadClient(int expireTimeInDays, long maxDeliveryFileSize);

    /**
     * Create a share containing specific attributes and persists it before returning the {@link IShare} object.
     *
     * @param expireTimeInDays Number of days that this Share is to be available
     * @return See persisted {@link IShare}
     */
    IShare createAndSaveShare(int expireTimeInDays);

    /**
     * Creates a {@link IDeliveryShareInfo} object for the given delivery share.
     * @param deliveryShare Delivery share to derive the info object from.
     * @return Delivery share info object.
     */
    IDeliveryShareInfo createDeliveryShareInfo(IDeliveryShare deliveryShare);

    /**
     * Creates a {@link IDeliveryShareInfo} object for a delivery share with the given UUID.
     * @param shareUuid UUID of a delivery share
     * @return Delivery share info object.
     */
    IDeliveryShareInfo createDeliveryShareInfo(String shareUuid);

    /**
     * Create a {@link IShareInfo} object from a share.
     *
     * @param share Source share to derive info object from.
     * @return Share info as described above.
     */
    IShareInfo createShareInfo(IShare share);

    /**
     * Create a list of {@link IShareInfo} object from a list of shares.
     *
     * @param shares Source shares to derive a list of info object from.
     * @return Share info as described above.
     */
    List<IShareInfo> createShareInfo(List<IShare> shares);

    /**
     * Create a list of {@link IShareInfo} objects from a list of {@link IShare}s.
     *
     * @param iShareList              List of shares to convert.
     * @param includeSpecialAttribute Whether special attribute whether the share will be automatically encrypted or not.
     * @return Share info ojects as described above.
     */
    List<IShareInfo> createShareInfoHandlingSpecialColumns(List<IShare> iShareList, String language, boolean includeSpecialAttribute);

    /**
     * Create a {@link IShareInfo} object for a share with the given UUID.
     * @param shareUuid UUID of a delivery share
     * @return Share info object.
     */
    IShareInfo createShareInfo(String shareUuid);

    /**
     * Delete the delivery share and its linked objects.
     *
     * @param deliveryShareUuid Uuid of the delivery share.
     */
    void deleteDeliveryShare(String deliveryShareUuid);

    /**
     * Deleting the whole tree of the source node recursively.
     *
     * @param nodeToBeDeleted Node to be deleted
     */
    void deleteNode(INode nodeToBeDeleted);

    /**
     * Delete a share. Will also reset the sharemembership associations. Fails if the share is active on delivery shares.
     *
     * @param shareUuid Uuid of the share to delete.
     */
    void deleteShare(String shareUuid);

    /**
     * Find all the shares in the system.
     *
     * @return List of available shares.
     */
    List<IShare> findAllShares();

    /**
     * Find all the shares accessible by the current tenant.
     *
     * @return List of accessible shares.
     */
    List<IShare> findAllSharesByLoggedInUser();

    /**
     * Find all shares matching the given search pattern.
     * @param findShareString String to search by
     * @return List of shares containing the search string
     */
    List<IShare> findAllSharesBySearchPattern(String findShareString);

    /**
     * Find all the children of a folder. If the given folder does not exist, <i>null</i>
     * will be returned. If the folder does not contain any children, an empty list will be returned.
     *
     * @param folderUuid - The folder to find the children for
     * @return List of children
     */
    List<INode> findChildren(String folderUuid);

    /**
     * Find children of folder with deleted flag. If the given folder does not exist, <i>null</i>
     * will be returned. If the folder does not contain any children, an empty list will be returned.
     *
     * @param folderUuid  - The folder to find the children for
     * @param onlyDeleted - Boolean flag if only deleted files should be returned
     * @return List of children
     */
    List<INode> findChildren(String folderUuid, boolean onlyDeleted);

    /**
     * Fetch a delivery share from the repository. Returns null if the share was not found.
     *
     * @param shareUuid UUID of the share to fetch.
     * @return {@link IDeliveryShare} with the provided uuid if found otherwise null
     */
    IDeliveryShare findDeliveryShare(String shareUuid);

    /**
     * Search the folders children for a file by the given name.
     *
     * @param folderUuid folder node to search the child nodes for.
     * @param fileName   name of the searched file
     * @return file node with the given name.
     */
    IFileNode findFileInFolderByName(String folderUuid, String fileName);

    /**
     * Finds a file node by the given file UUID.
     *
     * @param nodeUuid of the searched file
     * @return file with the given file UUID.
     */
    IFileNode findFileNodeByUuid(String nodeUuid);

    /**
     * Find a {@link IFolder} by uuid.
     *
     * @param folderUuid Uuid of a folder node
     * @return See found folder or null
     */
    IFolder findFolderByUuid(String folderUuid);

    /**
     * Find the default share of the {@link IUser}. This is the Share created on Registration.
     * If the tenant doesn't own a default share, the share with the lowest timestamp.
     *
     * @return The default share for the {@link IUser} or <i>null</i>
     */
    IShare findHomeShareOfLoggedInUser();

    /**
     * Find the {@link INode} with the given name in the given parent folder.
     * @param parentUuid - The parent
     * @param name - full name of the {@link INode}
     * @return The found {@link INode} or <i>null</i> if no node was found.
     */
    INode findNodeByName(String parentUuid, String name);

    /**
     * Find the {@link IShare}s managed by the logged in user. Does not select the home share of the logged in
     * tenant.
     *
     * @param upToNumberOfValuesToReturn Number of elements to be fetched at most (size of page)
     * @param offset                     Offset to be used for fetching (page)
     * @param orderedByCriterion         Criterion for sorting (model field names)
     * @param order                      Order for sorting (DESC is default)
     * @param onlyReadableShares         Boolean flag concerning readable and writable shares
     * @return List of IShares managed by the logged in user
     */
    List<IShare> findPageOfShares(Integer upToNumberOfValuesToReturn, Integer offset, String orderedByCriterion, String order, boolean onlyReadableShares);

    /**
     * Finds the {@link IShare}s managed by the logged in tenant and having in their name a specific search pattern. Does not select the home share of the logged in
     * tenant.
     *
     * @param upToNumberOfValuesToReturn Number of elements to be fetched at most (size of page)
     * @param offset                     Offset to be used for fetching (page)
     * @param orderedByCriterion         Criterion for sorting (model field names)
     * @param order                      Order for sorting (should be SortOrder.DESC as default)
     * @param searchPattern              Search pattern to search the shares by.
     * @param onlyReadableShares         Boolean flag concerning readable and writable shares
     * @return List of IShares of the logged in tenant
     */
    List<IShare> findPageOfSharesBySearchPattern(Integer upToNumberOfValuesToReturn, Integer offset, String orderedByCriterion, String order, String searchPattern, boolean onlyReadableShares);

    /**
     * Returns all share memberships that are tagged as to be redistributed after acceptance and currently are in the pending state.
     *
     * @return All active e2e shares that need to be redistributed
     */
    List<IShareMembership> findRedistributablePendingE2EShareMemberships();

    /**
     * Find the share that contains the given folder.
     *
     * @param folderUuid Uuid of the folder to search for
     * @return See share or null
     */
    IShare findShareByFolder(String folderUuid);

    /**
     * Finds the share with a given name owned by a given user.
     *
     * @param shareName Name of the share to search for
     * @param userUuid  The user uuid to search for
     * @return See share or null
     */
    IShare findShareByNameAndOwner(String shareName, String userUuid);

    /**
     * Finds the share belonging to a given node.
     *
     * @param nodeUuid The uuid to search for
     * @return See share or null
     */
    IShare findShareByNode(String nodeUuid);

    /**
     * Finds the {@link IShare} belonging to a {@link IShareMembership}.
     * @param shareMembershipUuid UUID of the share participation.
     * @return The share belonging to the membership, or <i>null</i>.
     */
    IShare findShareByShareMembershipUuid(String shareMembershipUuid);

    /**
     * Find {@link IShareMembership}s of a share. On share creation, the share owner will be
     * added as an active share membership without restrictions on the rights.
     *
     * @param shareUuid - The share to search the members for
     * @return List of memberships
     * @throws ReadShareMembersException If more than one memberships for the same user exist.
     */
    List<IShareMember> findShareMembersByShare(String shareUuid) throws ReadShareMembersException;

    /**
     * Find {@link IShareMembership}s of a share. On share creation, the share owner will be
     * added as an active share membership without restrictions on the rights.
     *
     * @param shareUuid - The share to search the memberships for
     * @return List of memberships
     * @throws ReadShareMembersException If more than one memberships for the same user exist.
     */
    List<IShareMembership> findShareMembershipsByShare(String shareUuid) throws ReadShareMembersException;

    /**
     * Find a {@link IShareMembership} for a {@link IShare}.
     *
     * @param shareUuid - The {@link IShare} to find the
     * {@link IShareMembership} for .
     * @return The {@link IShareMembership} or null
     */
    IShareMembership findShareMembershipByShareByLoggedInUser(String shareUuid) throws ReadShareMembersException;

    /**
     * UUID-only counterpart of findShareByShareMembershipUuid, for callers that need no IShare
     * instance.
     */
    String findShareUuidByShareMembershipUuid(String membershipUuid);

    /**
     * Get the total size of a share. Will recursively iterate over all files in all subfolders.
     * If there is progress on any fileNode, the file size of said fileNode contains the file size from the commit call and the current progress
     *
     * @param share Share to get the total size of
     * @return Total size of the share
     */
    long findTotalSizeOfShare(IShare share);

    /**
     * Get the total size of a folder. Will recursively iterate over all files in all subfolders.
     * If there is progress on any fileNode, the file size of said fileNode contains the file size from the commit call and the current progress.
     *
     * @param folder Folder to get the total size of
     * @return Total size of the folder
     */
    long findTotalSizeOfFolder(IFolder folder);

    /**
     * Get the last modified time from the folder's subfolders and files.
     *
     * @param folder Folder to get the last modified of
     * @return Last modified timestamp of folder and its subfolders and files
     */
    long findLastModifiedOfFolder(IFolder folder);

    /**
     * Get the last usage time of the share. If no file has yet been downloaded, the usage time
     * is the last modified time of the share.
     *
     * @param share Share to get the last usage of
     * @return Last usage timestamp of share as modified column.
     */
    long findLastUsageOfShare(IShare share);

    /**
     * Get a transfer ticket by uuid.
     *
     * @param ticketUuid UUID of a ticket to search for.
     * @return See transfer ticket or null.
     */
    ITransferTicket findTransferTicketByUuid(String ticketUuid);

    /**
     * Find all not completely uploaded files in the given transfer ticket.
     * A file is not completely uploaded if the progress is lower than the filesize
     * and state is unknown or the state is <i>FILE_STATE_INCOMPLETE</i> or <i>FILE_STATE_INTERRUPTED</i>.
     *
     * @param ticketUuid UUID of a ticket to search for.
     * @return List of files that are not completely uploaded
     */
    List<IFileNode> findAllNotCompletelyUploadedFilesOfTransferTicket(String ticketUuid);

    /**
     * Collects a unique free save file name for a folder based on their {@link INode#getName()}s.
     * This method does not check node type including both {@link IFileNode}s and {@link IFolder}
     *
     * @param fileName   Original name to add an index to, if necessary.
     * @param folderUuid The UUID of the containing folder
     * @return fileName in a unique form in a {@link IFolder}
     */
    String findUniqueFileName(String fileName, String folderUuid);

    /**
     * Collects a unique free save file name for a folder based on their {@link INode#getName()}s and the node's type.
     * A {@link INode#NODE_TYPE_FILE} can only conflict with a name of a {@link IFileNode} and so on.
     *
     * @param fileName       Original name to add an index to, if necessary.
     * @param folderUuid     The UUID of the containing folder
     * @param sameNodesClass Class type including all nodes, which might influence naming conflicts
     * @return fileName in a unique form
     */
    String findUniqueFileName(String fileName, String folderUuid, Class<? extends INode> sameNodesClass);

    /**
     * Determines if the share has an access permission for a user. If yes, does it have access?
     *
     * @param shareUuid - The share to check for access
     * @return True if the {@link IShare} has access permissions and no user has granted the permissions
     *
     * @deprecated Functionality retired.
     */
    @Deprecated(forRemoval = true, since = "4.11.0")
    boolean hasSharePendingAccessDescriptors(String shareUuid);

    /**
     * Check which nodes can be accessed by the given {@link IUserGroup}. A node can be accessed, if it is a child of a folder
     * referenced by the {@link IUserGroup}.
     *
     * @param nodeUuids     - The nodes to check for access
     * @param usergroupUuid - The {@link IUserGroup} which should access the node
     * @return List of nodeUuids and access flag
     *
     * @deprecated Accessibility checks were removed.
     */
    @Deprecated(forRemoval = true, since = "4.11.0")
    Map<String, Boolean> hasUserAccessToNodes(List<String> nodeUuids, String usergroupUuid);

    /**
     * Insert a node into the folder with the given ID.
     *
     * @param nodeToInsert   Source node
     * @param targetFolderId ID of the target folder to move to node to
     * @return The freshly moved node
     */
    INode insertNode(INode nodeToInsert, String targetFolderId) throws RegistrationException;

    /**
     * Inserts a {@link IFileNode} to an {@link IFolder} which could contain any node of the file system.
     *
     * @param nodeToInsert Node to insert into the new target
     * @param targetFolder Target for the new copy
     * @return The new file
     * @throws RegistrationException see {@link #copyNodeToInternalTarget(INode, IFolder)}
     */
    INode insertNode(INode nodeToInsert, IFolder targetFolder) throws RegistrationException;

    /**
     * Invite a list of users to a share as active share members.
     *
     * @param shareUuid     The share to invite to
     * @param mailAddresses The recipients' mail addresses
     * @return Username as mail address or username string.
     * @throws InviteUserToShareException Contains invites that could not be processed.
     */
    List<IShareMembership> inviteUserToShare(String shareUuid, List<String> mailAddresses) throws InviteUserToShareException;

    /**
     * Checks whether a file or folder node exists as child of a folder.
     *
     * @param folderUuid Uuid of the folder to check into
     * @param name       The filename to check
     * @return true, if the node exists otherwise false.
     */
    boolean isNodeExists(String folderUuid, String name);

    /**
     * Whether the share is able to expire by date.
     *
     * @param shareUuid - {@link com.dravanix.model.Share#uuid}
     * @return true if the share can expire by time, otherwise false
     */
    boolean isShareAbleToExpireByDate(String shareUuid);

    /**
     * Whether the share exists in the system. Searches for current and expired share.
     *
     * @param shareUuid The raw share uuid to search for
     * @return null if the share parameter is invalid
     */
    Boolean isShareExists(String shareUuid);

    /**
     * Asks the share if it is expired based on its date properties.
     *
     * @param shareUuid {@link IShare#uuid}
     * @return true if the expirydate is bigger or equal to the server systemtime or if the posthook-date is smaller or equal to the server systemtime, otherwise false
     */
    boolean isShareExpiredByDate(String shareUuid);

    /**
     * Check if a share has at least one file in one of the following states:
     * <ul>
     *     <li>FILE_STATE_AVAILABLE</li>
     *     <li>FILE_STATE_INPROGRESS</li>
     *     <li>FILE_STATE_VIRUSSCANNING_PAUSED</li>
     *     <li>FILE_STATE_PAIRING</li>
     *     <li>FILE_STATE_DEDUPLICATION</li>
     * </ul>
     *
     * @param shareUuid {@link IShare#uuid}
     * @return false at the first encountered file of the state. If none of those states are contained by the share, returns true
     */
    boolean isShareExpiredByFileNodeState(String shareUuid);

    /**
     * Whether the given {@link IShareMember} was automatically generated on creation of the share and is the {@link IShareMember}
     * of the share owner.
     *
     * @param shareMemberUuid The {@link IShareMember} to check if it was automatically generated on creation.
     * @return true if it was automatically generated, otherwise false.
     */
    boolean isShareMemberAutomaticallyGenerated(String shareMemberUuid);

    /**
     * Check if a share name is reserved for the system. These names can be used
     * internally for special shares like the share of a wiki.
     *
     * @param name new name of the share
     * @return <i>true</i> if the name is reserved, otherwise <i>false</i>
     */
    Boolean isShareNameReserved(String name);

    /**
     * This method returns whenever the share was used to reshare. If so, a new Owner has been set from a previous e2e membership
     * and the change has yet to be e2e consumed.
     *
     * @param shareUuid The uuid of the share to check if a reshare of an e2e encrypted membership was done and therefore a new owner has to be created on a client side.
     * @return true if the new owner has to be processed and an e2e key pair to be created
     */
    boolean isShareRedistributionRequiredForLoggedInUser(String shareUuid);

    /**
     * This method returns whenever the share was used to reshare. If so, a new Owner has been set from a previous e2e membership
     * and the change has yet to be e2e consumed by the given user.
     *
     * @param shareUuid The uuid of the share to check if a reshare of an e2e encrypted membership was done and therefore a new owner has to be created on a client side.
     * @param userUuid  The user uuid of the e2e membership to consume.
     * @return true if the new owner has to be processed and an e2e key pair to be created
     */
    boolean isShareRedistributionRequiredForUser(String shareUuid, String userUuid);

    /**
     * Load all fields of the node for editing or any other modification.
     *
     * @param nodeUuid Node to load all fields of
     * @return Instance of a concrete node class
     */
    INode loadNode(String nodeUuid);

    /**
     * Load the the node including the deleted attribute.
     *
     * @param nodeUuid       Node to load all fields of
     * @param includeDeleted Flag if deleted nodes should be returned too. True for all nodes, False for only undeleted
     * @return Instance of a concrete node class
     */
    INode loadNode(String nodeUuid, boolean includeDeleted);

    /**
     * Move and potentially overwrite the given node and its tree into the given folder
     * @param sourceToMove - The source {@link INode} to move
     * @param target - The target {@link IFolder}
     */
    void moveAndOverwriteNode(INode sourceToMove, IFolder target);

    /**
     * Move the given {@link INode} to a new target {@link IFolder}.
     * @param sourceToMove - The source {@link INode} to move
     * @param target - The target {@link IFolder}
     */
    void moveNode(INode sourceToMove, IFolder target);

    /**
     * Remove the active {@link IShareMembership}s of users in this share.
     * It will delete sharemember state if no open pendings for this member present anymore.
     *
     * @param shareMemberUuids List of members uuids of the users to remove.
     * @param shareUuid        UUID of the share to remove the membership from.
     */
    void removeMembersFromShare(String shareUuid, List<String> shareMemberUuids) throws ShareMembershipDeleteException;

    /**
     * Removes the tenant of the currently logged in user from a share. This only works if the tenant
     * has an active membership, meaning he was not just invited but has accepted and finished the invitation.
     *
     * @param shareUuid UUID of the share to remove the membership from.
     */
    void removeLoggedInUserFromShare(String shareUuid) throws ShareMembershipDeleteException;

    /**
     * Update a node in the internal repository.
     * @param node - The node to save or update
     * @return The saved node.
     */
    INode saveNode(INode node);

    /**
     * Persist a new share and create a IShareMembership for it.
     * The {@link IUser} will have full access on this share.
     *
     * @param share - The share to save/update.
     * @return The persisted share.
     * @throws LicensedNumberOfSharesExceededException If the action exceeds the licensed amount of shares.
     * @throws ShareNameAlreadyExistsException If the action assigns a share name already existing
     * @throws ShareNameIsReservedException If the share name cannot be used for a share
     * @throws ShareNameNotAllowedException If the action results in an invalid share name.
     */
    IShare saveShare(IShare share) throws ShareNameAlreadyExistsException, ShareNameIsReservedException, ShareNameNotAllowedException, LicensedNumberOfSharesExceededException;

    /**
     * Checks if a certain amount of shares have already been reached.
     *
     * @throws LicensedNumberOfSharesExceededException thrown if amount of shares is reached.
     */
    void checkLicensedAmountOfSharesReached() throws LicensedNumberOfSharesExceededException;

    /**
     * Sets the onlyOwnerInvites property to the given value and saves the share
     *
     * @param share the share to set and save the property to.
     * @param onlyOwnerInvites the boolean value to set for the property
     */
    IShare setAndSaveOnlyOwnerInvitesOnShare(IShare share, boolean onlyOwnerInvites);

    /**
     * Set Owner on share by given active userShareMembership and save it.
     *
     * @param activeUserShareMembership takes the newOwner set on it and sets it on the share
     */
    IShare setOwnerOfShare(IShareMembership activeUserShareMembership);

    /**
     * Sets the value of read/writeability of the share for all members in the share to the given value and saves the share
     *
     * @param share      The share to set the onlyOwner flag to.
     * @param readonly true if the re-promotion of members should only be allowed by current owner
     */
    IShare setAndSaveReadonlyForMembersOnShare(IShare share, boolean readonly);

    /**
     * Whether the given share does only allow the owner to share or let memebers share too.
     *
     * @param share The share to check
     * @return True if the share allows members to invite others to the share or false
     */
    Boolean shareAllowsInvitingUsers(IShare share);

    /**
     * Declares exactly the same four checked exceptions as saveShare, so name and licensed share
     * count checks can fail on update as well.
     */
    IShare updateShare(IShare share) throws ShareNameAlreadyExistsException, ShareNameIsReservedException, ShareNameNotAllowedException, LicensedNumberOfSharesExceededException;

}
