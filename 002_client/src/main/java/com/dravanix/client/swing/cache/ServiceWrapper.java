/*
 * Routes the client's share and node operations either to the remote IShareService alone or, when
 * caching is switched on at construction, through the IShareCache taken from the client context.
 * Reads are answered from the cache where it already knows the answer and fall back to the server
 * otherwise. Writes call the server first and then update or invalidate the matching cache
 * entries. Nodes that are BaseNodeWrapper instances are treated as client-side wrappers: their
 * children come from the wrapper itself and server-only operations reject them. Cache work on
 * child lists is serialized on one static lock, which is shared by every instance and by the
 * background loads that findChildrenAsync starts.
 */
package com.dravanix.client.swing.cache;

import com.dravanix.client.ICachedNode;
import com.dravanix.client.IClientContext;
import com.dravanix.client.IShareCache;
import com.dravanix.client.asynchronous.IPromise;
import com.dravanix.client.asynchronous.PromiseList;
import com.dravanix.client.cache.IServiceWrapper;
import com.dravanix.client.swing.share.model.BaseNodeWrapper;
import com.dravanix.dto.ShareDTO;
import com.dravanix.exception.InviteUserToShareException;
import com.dravanix.exception.LicensedNumberOfSharesExceededException;
import com.dravanix.exception.ReadShareMembersException;
import com.dravanix.exception.RegistrationException;
import com.dravanix.exception.ShareMembershipDeleteException;
import com.dravanix.exception.ShareNameAlreadyExistsException;
import com.dravanix.exception.ShareNameIsReservedException;
import com.dravanix.exception.ShareNameNotAllowedException;
import com.dravanix.model.IFileNode;
import com.dravanix.model.IFolder;
import com.dravanix.model.INode;
import com.dravanix.model.IRecipient;
import com.dravanix.model.IShare;
import com.dravanix.model.IShareMembership;
import com.dravanix.service.IShareService;
import com.dravanix.service.encryption.IEncryptionComposite;
import com.dravanix.util.Assert;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.swing.tree.TreePath;

import lombok.Synchronized;
import lombok.extern.log4j.Log4j2;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.BooleanUtils;

@Log4j2
public class ServiceWrapper implements IServiceWrapper {

	/**
	 * Key prefix for outstandingPromises and the name handed to each PromiseList; the parent uuid
	 * is appended so there is at most one pending child load per folder.
	 */
	private static final String FIND_CHILDREN = "findChildren";

	/**
	 * Appended to the warnings logged when a method that needs the cache runs with caching
	 * switched off.
	 */
	private static final String LOG_ERROR_SERVICEWRAPPER_CACHE = "If you have any problems, try enabling the cache for ServiceWrapper.";

	/**
	 * Static, so one monitor is shared by all instances; it guards child-list reads and writes on
	 * the cache and every access to outstandingPromises, including the access from the pool
	 * thread.
	 */
	private static final Object CHILDREN_READ_WRITE_LOCK = new Object();

	private final IShareService service;

	private final IClientContext client;

	/**
	 * Fixed for the lifetime of the wrapper; nearly every method branches on it to choose between
	 * the cache and a direct server call.
	 */
	private final boolean useCache;

	/**
	 * Runs each asynchronous child load; a cached pool creates threads as needed and reuses idle
	 * ones.
	 */
	private ExecutorService serviceThread = Executors.newCachedThreadPool();

	/**
	 * Maps "findChildren" plus a parent uuid to its in-flight load; an entry exists only while
	 * that load runs, so repeated requests for the same folder share one promise.
	 */
	private Map<String, IPromise> outstandingPromises = new HashMap<>();
	
	/**
	 * Read even when useCache is false by the local-change flags, refreshShareCache and
	 * refreshNodeAndChildren, so it must be non-null either way.
	 */
	private IShareCache shareCache;

	public ServiceWrapper(final IClientContext client, final IShareService service, final boolean useCache) {
		this.client = client;
		this.service = service;
		this.useCache = useCache;
		this.shareCache = this.client.getShareCache();

		log.info("Service wrapper created. Caching enabled: {}", useCache);
	}

	/**
	 * True for any node whose class is not BaseNodeWrapper or a subclass of it; the rest of the
	 * class uses this to tell server objects from client-side wrappers.
	 */
	public static boolean isServerDTO(INode node) {
		return !BaseNodeWrapper.class.isAssignableFrom(node.getClass());
	}

	/**
	 * Checks for each given uuid whether the logged in user has access to the node.
	 *
	 * @param uuids The list of uuids to check
	 * @return A map containing all given uuid's (key) and their access status (value)
	 */
	public Map<String, Boolean> areNodesReleased(List<String> uuids) {
		// The logged-in user's uuid is supplied here, so callers pass only the node uuids.
		return this.service.hasUserAccessToNodes(uuids, this.client.getUser().getUuid());
	}

	@Override
	public void clearOrRefreshShareCache(IShare share) {
		// With caching off this is a no-op.
		if (this.useCache) {
			// A server share drops only its own entry; a wrapper share cannot be matched to one
			// entry, so the whole share cache is refreshed instead.
			if (isServerDTO(share)) {
				log.info("Clear share cache: {}", share.getName());
				shareCache.printCache();
				this.shareCache.removeShareFromCache(share);
			} else {
				log.info("Clear the entire cache.");
				shareCache.printCache();
				this.shareCache.refreshShareCache();
			}
		}
	}

	@Override
	public void copyAndOverwriteNode(final INode nodeToMove, final IFolder target) throws RegistrationException {
		log.info("Calling server service: copy and overwrite: node: {} target: {}", nodeToMove.getUuid(), target.getUuid());
		// The server copy happens before the cache refresh, so the refreshed target already
		// contains the overwritten content; with caching off only the server call is made.
		this.service.copyAndOverwriteNodeToInternalTarget(nodeToMove, target);

		if (this.useCache) {
			synchronized (CHILDREN_READ_WRITE_LOCK) {
				this.shareCache.refreshNodeAndChildren(target);
			}
		}
	}

	@Override
	public void copyNode(final INode nodeToMove, final IFolder target, String alternativeName) throws RegistrationException {
		log.info("Calling server service: Copy node; Node: {}; target: {}; alternative name: {}", nodeToMove.getName(), target.getName(),
				alternativeName);
		if (this.useCache) {
			// The server call and the removal of the target's cached child list happen under one
			// lock, so no other cache reader sees the old list between the copy and the
			// invalidation; the next findChildren on the target reloads it.
			synchronized (CHILDREN_READ_WRITE_LOCK) {
				this.shareCache.printCache();
				this.service.copyNodeToInternalTarget(nodeToMove, target, alternativeName);
				this.shareCache.removeChildren(target);
			}
		} else {
			this.service.copyNodeToInternalTarget(nodeToMove, target, alternativeName);
		}
	}

	@Override
	public IShare createShare(String shareName) throws ShareNameAlreadyExistsException, ShareNameIsReservedException, ShareNameNotAllowedException, LicensedNumberOfSharesExceededException {
		log.info("Calling server service: Create share: {}", shareName);
		if (this.useCache) {
			this.shareCache.printCache();
		}

		// New shares are created with security level 20
		final IShare rootShare = new ShareDTO(20);
		rootShare.setName(shareName);
		// The object the server returns, not the local DTO, is what goes into the cache and back
		// to the caller.
		final IShare newlyCreatedShare = this.service.saveShare(rootShare);
		if (this.useCache) {
			this.shareCache.addOrUpdateShare(newlyCreatedShare);
		}
		return newlyCreatedShare;
	}

	@Override
	public void deleteNode(final INode node) {
		log.info("Calling server service: Delete node: {}", node.getName());
		if (this.useCache) {
			synchronized (CHILDREN_READ_WRITE_LOCK) {
				this.shareCache.printCache();
				// If the server delete throws, the cache entry is left untouched because the
				// removal comes second.
				this.service.deleteNode(node);
				this.shareCache.removeElementFromCache(node);
			}
		} else {
			this.service.deleteNode(node);
		}
	}

	@Override
	public void deleteShare(final IShare share) {
		log.info("Calling server service: Delete share: {}", share.getName());
		// Unlike deleteNode this does not take the children lock.
		if (this.useCache) {
			this.shareCache.printCache();
			this.service.deleteNode(share);
			this.shareCache.removeShareFromCache(share);
		} else {
			this.service.deleteNode(share);
		}
	}

	@Override
	public List<INode> filterNestedChildren(List<INode> matchingChildren) {
		if (this.useCache) {
			synchronized (CHILDREN_READ_WRITE_LOCK) {
				return this.shareCache.filterNestedChildren(matchingChildren);
			}
		} else {
			// Without the cache nothing is filtered; the caller gets a copy of its own list.
			log.warn("ServiceWrapper.filterNestedChildren() method was called with the cache disabled. This method will can not work without the cache support. "
					+ LOG_ERROR_SERVICEWRAPPER_CACHE);
			return new ArrayList<>(matchingChildren);
		}
	}

	@Override
	public List<IShare> findAllSharesByLoggedInUser() {
		if (this.useCache) {
			List<IShare> shareList = this.shareCache.getShares();
			// Null means the share list was never loaded, so one server fetch fills the cache; an
			// empty list counts as loaded and is returned without calling the server.
			if (shareList == null) {
				log.info("Calling server service: Find all shares");
				shareList = this.service.findAllSharesByLoggedInUser();
				this.shareCache.addOrUpdateShares(shareList);
				log.info("Found #{} shares", CollectionUtils.size(shareList));
			}

			this.shareCache.printCache();

			return shareList;
		}

		return this.service.findAllSharesByLoggedInUser();
	}

	/**
	 * Finds children of a node and returns the child with the given name.
	 * If not found, returns null.
	 *
	 * @see IServiceWrapper#findChildren(INode)
	 * @param node the folder to look for children
	 * @param nodeName the name of the child to look for
	 * @return the found child or null if failed
	 */
	public INode findChildByName(INode node, String nodeName){
		// With the cache a null name yields null, and otherwise the first child whose name is
		// equal wins, so duplicate names resolve to list order; without the cache the server
		// lookup is made even for a null name.
		if (this.useCache) {
			this.shareCache.printCache();
			if (nodeName != null) {
				return findChildren(node).stream().filter(n -> n.getName().equals(nodeName)).findFirst().orElse(null);
			}
		} else {
			return this.service.findNodeByName(nodeName, node.getUuid());
		}
		return null;
	}

	@Override
	public List<INode> findChildren(final INode parent) {
		return findChildren(parent, false);
	}

	@Override
	public List<INode> findChildren(final INode parent, boolean recursive) {
		Assert.notNull(parent, "Parent must be defined to look up children");
		log.debug("Looking up children for node '{}' {}", parent.getName(), recursive ? "recursively" : "");

		// Wrapper children are returned as stored, before the folder and cache checks.
		if (!isServerDTO(parent)) {
			log.debug("This a Node Wrapper, the children are hidden in the object (so no server call is necessary)");
			return ((BaseNodeWrapper)parent).getNodeList(); // Hidden children
		}
		// Non-folders get an empty list here, while findChildrenAsync throws for the same input.
		if (!IFolder.class.isAssignableFrom(parent.getClass())) {
			log.error("The Node [{}], [{}] is not a folder, thus searching for children doesn't work", parent.getName(), parent.getUuid());
			return new ArrayList<>(1);
		}

		// The recursive branch does not look at useCache itself; it calls the non-recursive lookup
		// once per folder, which applies the cache rule at each level.
		if (recursive) {
			log.debug("Looking up nodes for parent '{}' recursively", parent.getName());
			return findNodes(parent);
		} else if (this.useCache) {
			synchronized (CHILDREN_READ_WRITE_LOCK) {
				this.shareCache.printCache();

				// A node that is not in the cache yields an empty list of children
				if (this.shareCache.findNodeByUuid(parent.getUuid()) == null) {
					return new ArrayList<>();
				}


				// Null here means the folder is known but its children were never loaded, whereas
				// an empty list means it has none; after a refresh the result can still be null,
				// and that null is returned to the caller.
				List<INode> children = this.shareCache.findChildren(parent);
				if (children == null) {
					log.info("Calling server service: Find children: {}", parent.getName());
					this.shareCache.refreshNodeAndChildren(parent);
					children = this.shareCache.findChildren(parent);
					if (children == null) {
						log.warn("Children could not be retrieved for the node with uuid [{}]", parent.getUuid());
					}
				} else {
					log.debug("Found #{} children", children.size());
				}
				return children;
			}
		} else {
			// Without the cache the server is asked directly, passing the folder-metadata setting.
			return this.service.findChildren(parent.getUuid(), isLoadFolderMetaData());
		}
	}

	@Override
	public List<INode> findChildrenAsync(final INode parent) {

		Assert.notNull(parent, "Parent must be defined to look up children");
		log.debug("Looking up children for node '{}' asynchronous", parent.getName());

		if (!isServerDTO(parent)) {
			log.debug("This a Node Wrapper, the children are hidden in the object (so no server call is necessary)");
			return ((BaseNodeWrapper)parent).getNodeList(); // Hidden children
		}
		if (!IFolder.class.isAssignableFrom(parent.getClass())) {
			throw new IllegalArgumentException("The Node [" + parent.getName() + "], [" + parent.getUuid() + "] is not a folder, thus searching for children doesn't work");
		}

		if (this.useCache) {
			synchronized (CHILDREN_READ_WRITE_LOCK) {
				this.shareCache.printCache();

				// A cache hit is returned at once as a plain list; only a miss starts or joins a
				// background load.
				List<INode> children = this.shareCache.findChildren(parent);
				if (children == null) {
					// The map entry is reused when present; for example, two calls for folder X
					// made before its load finishes both get the same promise and only one server
					// request is made.
					PromiseList<INode> promise = (PromiseList<INode>) this.outstandingPromises.get(FIND_CHILDREN + parent.getUuid());
					if (promise == null) {
						promise = new PromiseList<INode>(FIND_CHILDREN, parent.getUuid()) {

							private static final long serialVersionUID = 5717111528593746929L;

							@Override
							public void run() {
								try {
									log.info("Calling server service: Find children: {}", parent.getName());
									final List<INode> loadedChildren;
									// The pool thread needs this lock before refreshing, and the
									// caller still holds it while registering and submitting the
									// promise, so the load cannot begin before its map entry
									// exists.
									synchronized (CHILDREN_READ_WRITE_LOCK) {
										ServiceWrapper.this.shareCache.refreshNodeAndChildren(parent);
										loadedChildren = ServiceWrapper.this.shareCache.findChildren(parent);
									}
									this.resolve(loadedChildren);
								} catch (Exception e) {
									// Any failure rejects the promise instead of escaping the pool
									// thread.
									this.reject(e);
								}

								// The entry is removed after both success and failure, so a later
								// call either finds the children cached or starts a fresh load,
								// which also retries a failed one.
								synchronized (CHILDREN_READ_WRITE_LOCK) {
									ServiceWrapper.this.outstandingPromises.remove(FIND_CHILDREN + parent.getUuid());
								}
							}
						};

						this.outstandingPromises.put(FIND_CHILDREN + parent.getUuid(), promise);
						this.serviceThread.execute(promise);
					}
					// The promise itself is handed back as the list, so the caller receives a list
					// object that is filled in once the load resolves.
					children = (List<INode>) promise;
				}
				return children;
			}
		} else {
			// Without the cache the server is asked synchronously and the metadata setting is not
			// passed.
			return this.service.findChildren(parent.getUuid());
		}
	}

	/**
	 * Finds children of a node and returns the child (IFolder) with the given name.
	 * If not found, returns null.
	 *
	 * @see IServiceWrapper#findChildren(INode)
	 * @param node the folder to look for children
	 * @param nodeName the name of the child to look for
	 * @return the found child or null if failed
	 */
	public INode findFolderChildByName(INode node, String nodeName){
		INode returnValue = findChildByName(node, nodeName);
		// A null lookup result also fails the instanceof test, so a missing child and a non-folder
		// child both give null.
		if (returnValue instanceof IFolder) {
			return returnValue;
		}
		return null;
	}

	/**
	 * Finds children of a node and returns the child (IFileNode) with the given name.
	 * If not found, returns null.
	 *
	 * @see IServiceWrapper#findChildren(INode)
	 * @param node the folder to look for children
	 * @param nodeName the name of the child to look for
	 * @return the found child or null if failed
	 */
	public INode findLeafChildByName(INode node, String nodeName){
		INode returnValue = findChildByName(node, nodeName);
		// Same rule as the folder variant: a missing child or a child that is not a file node
		// gives null.
		if (returnValue instanceof IFileNode) {
			return returnValue;
		}
		return null;
	}

	@Override
	public List<IShareMembership> findShareMembershipsByShare(String shareUuid) throws ReadShareMembersException {
		// Transient shares are not looked up on the server
		if (shareUuid.contains("_TRANSIENT")) {
			return new ArrayList<>();
		}
		log.info("Calling server service: Find share members");
		if (this.useCache) {
			this.shareCache.printCache();
		}

		return this.service.findShareMembershipsByShare(shareUuid);
	}

	/**
	 * No transient-share check is made here, unlike findShareMembershipsByShare.
	 */
	public IShareMembership findShareMembershipsByShareByLoggedInUser(String shareUuid) throws ReadShareMembersException {
		log.info("Calling server service: Find redistributable memberships");
		if (this.useCache) {
			this.shareCache.printCache();
		}

		return this.service.findShareMembershipByShareByLoggedInUser(shareUuid);
	}

	@Override
	public List<INode> getFlatPathToNode(INode node, boolean showShares) {
		// For a wrapper the path holds at most the wrapper itself: it is added only when a hidden
		// parent exists, and the parent is never added.
		if (!isServerDTO(node)) {
			BaseNodeWrapper nodeWrapper = (BaseNodeWrapper) node;
			ICachedNode hiddenParent = nodeWrapper.getParent();
			// Hidden parent
			List<INode> returnList = new ArrayList<>();
			if (hiddenParent != null) {
				returnList.add(nodeWrapper);
			}
			return returnList;
		}

		log.info("Service Cache: Get flat path to node: {}", node.getName());

		// Only the cache can build the path; with caching off an empty list is returned.
		if (this.useCache) {
			this.shareCache.printCache();
			return this.shareCache.getFlatPathToNode(node, showShares);
		} else {
			log.warn("ServiceWrapper.getFlatPathToNode() method was called with the cache disabled. This method will work wrong without the cache support. "
					+ LOG_ERROR_SERVICEWRAPPER_CACHE);
			return new ArrayList<>();
		}
	}

	@Override
	public Boolean getHasNodeChangedLocally(String uuid) {
		// Local-change flags live only in the cache and are read from it regardless of useCache.
		return this.shareCache.getHasNodeChangedLocally(uuid);
	}

	public IShareService getInternalService() {
		return this.service;
	}

	@Override
	public INode getNodeByUuid(String uuid) {
		// With caching on there is no server fallback; a node the cache does not know is answered
		// by the cache alone.
		if (this.useCache) {
			this.shareCache.printCache();
			return this.shareCache.findNodeByUuid(uuid);
		} else {
			return this.service.loadNode(uuid, isLoadFolderMetaData());
		}
	}

	public INode getNodeByUuid(String uuid, boolean fromCache) {
		// The argument overrides useCache, so a cache lookup can be forced even when caching is
		// off.
		if (fromCache) {
			this.shareCache.printCache();
			return this.shareCache.findNodeByUuid(uuid);
		} else {
			return this.service.loadNode(uuid, isLoadFolderMetaData());
		}
	}

	@Override
	public IFolder getParent(final INode child) {
		IFolder parent = null;
		if (this.useCache) {
			// A node without a parent uuid gets null in both modes; a parent that is not an
			// IFolder fails the cast.
			if (child.getParentUuid() != null) {
				this.shareCache.printCache();
				parent = (IFolder) this.shareCache.getParent(child);
			}
		} else if (child.getParentUuid() != null) {
			parent = (IFolder) this.service.loadNode(child.getParentUuid(), isLoadFolderMetaData());
		}
		return parent;
	}

	@Override
	public IShare getShareByNode(INode element) {
		if (this.useCache) {
			return this.shareCache.getShareByNode(element);
		}

		if (element != null) {
			// Without the cache, a node with a parent has its share looked up on the server from
			// that parent's uuid, a parentless share is its own share, and anything else gives
			// null.
			if (element.getParentUuid() != null) {
				return this.service.findShareByFolder(element.getParentUuid());
			} else if (element instanceof IShare) {
				return (IShare) element;
			}
		}

		return null;

	}

	@Override
	public TreePath getTreePathToNode(final INode node) {
		log.info("Service Cache: Get tree path to node: {}", node.getName());

		if (this.useCache) {
			this.shareCache.printCache();
			// Without the cache no TreePath can be built and null is returned.
			return this.shareCache.getPathToNode(node);
		} else {
			log.warn("ServiceWrapper.getTreePathToNode() method was called with the cache disabled. "
					+ "This method will work wrong without the cache support. " + LOG_ERROR_SERVICEWRAPPER_CACHE);
			return null;
		}
	}

	@Override
	public boolean hasChildren(final INode parentNode) {
		final String parentUuid = parentNode.getUuid();
		if (this.useCache) {
			synchronized (CHILDREN_READ_WRITE_LOCK) {
				// The cached flag is tri-state: a non-null value answers directly, while null
				// means unknown and falls through to a child lookup.
				final Boolean hasNodeChildren = this.shareCache.getHasNodeChildren(parentUuid);

				if (hasNodeChildren != null) {
					return hasNodeChildren;
				}
			}
		}

		// This lookup may itself load from the server when caching is on; a null result is
		// reported as having no children.
		final List<INode> children = findChildren(parentNode);
		if (children == null) {
			log.error("Children could not be retrieved for the node with uuid [{}]", parentUuid);
			return false;
		}
		return !children.isEmpty();
	}

	@Override
	public boolean hasNodeNoSubfolders(final INode node) {
		// File nodes cannot hold folders, so they count as having no subfolders without a lookup.
		if (IFileNode.class.isAssignableFrom(node.getClass())) {
			return true;
		}
		final List<INode> nodeChildren = this.findChildren(node);
		// The returned list is streamed under the same lock the cache writers here use; null or
		// empty counts as true, otherwise every child must be a file node.
		synchronized (CHILDREN_READ_WRITE_LOCK) {
			return nodeChildren == null || nodeChildren.isEmpty() ? true : nodeChildren.stream().allMatch(child -> IFileNode.class.isAssignableFrom(child.getClass()));
		}
	}

	@Override
	public boolean hasSharePendingAccessDescriptors(String shareUuid) {
		return this.service.hasSharePendingAccessDescriptors(shareUuid);
	}

	@Override
	public INode insertNode(final INode nodeToInsert, final IFolder destinationFolder) throws RegistrationException {

		log.info("Calling server service: Insert node; Node: {}; target uuid: {}", nodeToInsert.getName(), destinationFolder.getName());

		final INode insertedNode;
		if (this.useCache) {
			this.shareCache.printCache();
			// With caching on, the insertion goes through the cache's insertNode and the service
			// is not called here.
			insertedNode = this.shareCache.insertNode(nodeToInsert, destinationFolder);
		} else {
			insertedNode = this.service.insertNode(nodeToInsert, destinationFolder);
		}
		return insertedNode;
	}

	public INode insertNode(final INode nodeToInsert, final String targetUuid) throws RegistrationException {

		log.info("Calling server service: Insert node; Node: {}; target uuid: {}", nodeToInsert.getName(), targetUuid);

		final INode insertedNode;
		if (this.useCache) {
			this.shareCache.printCache();
			// The destination is resolved from the cache by uuid and must be a folder, otherwise
			// IllegalArgumentException is thrown.
			final INode destinationFolder = this.shareCache.findNodeByUuid(targetUuid);
			if (!IFolder.class.isAssignableFrom(destinationFolder.getClass())) {
				throw new IllegalArgumentException("given folderUuid is not a " + IFolder.class.getSimpleName());
			}
			insertedNode = this.shareCache.insertNode(nodeToInsert, (IFolder) destinationFolder);
		} else {
			insertedNode = this.service.insertNode(nodeToInsert, targetUuid);
		}
		return insertedNode;
	}

	@Override
	public List<IShareMembership> inviteUserToShare(IShare share, List<String> userUuids) throws InviteUserToShareException {
		// Members can only be added to server shares, so wrappers are rejected.
		if (!isServerDTO(share)) {
			throw new IllegalArgumentException("You cannot add members to Share of type: " + share.getClass());
		} else {
			log.info("Calling server service: Invite user to share");
			final List<IShareMembership> shares = this.service.inviteUserToShare(share.getUuid(), userUuids);

			// At level 20 or higher the new memberships also get key access; shares made by
			// createShare use level 20, so 20 >= 20 and they qualify.
			if (share.getSecurityLevel() >= 20) {
				this.client.getServiceInstance(IEncryptionComposite.class).grantAccessToShareMemberships(share, shares);
			}

			log.info("Invited #{} users to share", CollectionUtils.size(shares));
			return shares;
		}
	}

	/**
	 * Without the cache, the walk loads node itself and then each ancestor from the server,
	 * returning true when any of them has the uuid of the second argument, which must be an
	 * IFolder; for example, file C in folder B in folder A with isDescendant(C, A) loads C, B,
	 * then A and matches. It stops at a parentless node, and a node equal to the folder counts as
	 * a match.
	 */
	public boolean isDescendant(INode node, INode uuid) {
		if (this.useCache) {
			return this.shareCache.isDescendant(node, uuid);
		} else {
			if (node != null && uuid instanceof IFolder) {
				INode parentNode = this.service.loadNode(node.getUuid(), isLoadFolderMetaData());
				while (parentNode != null) {
					if (parentNode.getUuid().equals(uuid.getUuid())) {
						return true;
					} else if (parentNode.getParentUuid() == null) {
						break;
					}
					parentNode = this.service.loadNode(parentNode.getParentUuid(), isLoadFolderMetaData());
				}
			}

			return false;
		}
	}

	@Override
	public boolean isDescendant(final INode node, final List<INode> nodeList) {
		if (nodeList != null) {
			// A list entry matches when the node descends from it or when the entry's parent is
			// the node itself, that is, when the entry is a direct child of the node; a null list
			// gives false.
			return nodeList.stream().anyMatch(ancestor -> isDescendant(node, ancestor) || ancestor.getParentUuid().equals(node.getUuid()));
		}

		return false;
	}

	@Override
	public boolean isRedistributionRequiredForShare(final String shareUuid) {
		if (this.useCache) {
			// Null means the cache does not know yet; any stored answer, true or false, skips the
			// server.
			final Boolean redistributionRequired = this.shareCache.getRedistributionRequiredForShare(shareUuid);
			if (redistributionRequired != null) {
				if (redistributionRequired) {
					log.info("Redistribution required for pending share in cache [{}]", shareUuid);
				}
				return redistributionRequired;
			}
		}

		final boolean redistributionRequired = this.service.isShareRedistributionRequiredForLoggedInUser(shareUuid);

		if (this.useCache) {
			// The server answer is stored so later calls for this share are answered from the
			// cache.
			this.shareCache.setRedistributionRequiredForShare(shareUuid, redistributionRequired);
		}

		if (redistributionRequired) {
			log.info("Redistribution required for share [{}]:", shareUuid);
		}
		return redistributionRequired;
	}

	@Override
	public boolean isShareExists(String shareName) {
		if (this.useCache) {
			this.shareCache.printCache();
			return shareCache.shareExists(shareName);
		}
		return this.service.isShareExists(shareName);
	}

	@Override
	public boolean isShareLoaded(String shareName) {
		if (this.useCache) {
			// Without the cache no share counts as loaded.
			return shareCache.shareExists(shareName, false);
		}
		return false;
	}

	@Override
	public boolean isShareNameReserved(final String name) {
		log.info("Calling server service: Is share name reserved: {}", name);
		// Always asked on the server, whatever useCache is.
		return this.service.isShareNameReserved(name);
	}

	@Override
	public boolean isShareRedistributionRequiredForUser(String shareUuid, String targetUserUuid) {
		return this.service.isShareRedistributionRequiredForUser(shareUuid, targetUserUuid);
	}

	@Override
	public boolean isLicensedAmountOfSharesReached() {
		boolean sharesExceeded = false;
		// The server signals the limit with an exception, which is turned into true here; any
		// other exception propagates.
		try {
			this.service.checkLicensedAmountOfSharesReached();
		} catch (LicensedNumberOfSharesExceededException e) {
			log.error("The licensed amount of datarooms is exceeded.", e);
			sharesExceeded = true;
		}
		return sharesExceeded;
	}

	@Override
	public void moveAndOverwriteNode(final INode nodeToMove, final IFolder target) {
		log.info("Calling server service: move and overwrite: node: {} target: {}", nodeToMove.getUuid(), target.getUuid());
		if (this.useCache) {
			synchronized (CHILDREN_READ_WRITE_LOCK) {
				// The old parent is resolved before the server move, so both the folder the node
				// left and the target are refreshed afterwards.
				final INode oldParent = this.shareCache.findNodeByUuid(nodeToMove.getParentUuid());
				this.service.moveAndOverwriteNode(nodeToMove, target);
				this.shareCache
						.refreshNodeAndChildren(oldParent);
				this.shareCache.refreshNodeAndChildren(target);
			}
		} else {
			this.service.moveAndOverwriteNode(nodeToMove, target);
		}
	}

	@Override
	public void moveNode(final INode nodeToMove, final IFolder target) {
		log.info("Calling server service: Move node; Node: {}; target: {}", nodeToMove.getName(), target.getName());
		if (this.useCache) {
			synchronized (CHILDREN_READ_WRITE_LOCK) {
				this.shareCache.printCache();

				// The source parent is looked up before the server move; afterwards both child
				// lists are only invalidated rather than refreshed, so each reloads on its next
				// findChildren.
				final INode parent = this.shareCache.findNodeByUuid(nodeToMove.getParentUuid());

				this.service.moveNode(nodeToMove, target);
				this.shareCache.removeChildren(target);
				this.shareCache.removeChildren(parent);
			}
		} else {
			this.service.moveNode(nodeToMove, target);
		}
	}

	@Override
	public boolean nodeExists(final String name, final String destinationUUID) {
		log.info("Calling server service: node exists: {} folder: {}", name, destinationUUID);
		// Always a server call; the cache is not consulted.
		final boolean returnValue = this.service.isNodeExists(name, destinationUUID);
		log.debug("Node exists: {}", returnValue);
		return returnValue;
	}

	@Override
	public void refreshNodeAndChildren(INode parentNode) {
		// Runs even when caching is off.
		synchronized (CHILDREN_READ_WRITE_LOCK) {
			this.shareCache.refreshNodeAndChildren(parentNode);
		}
	}

	@Override
	public void refreshShareCache() {
		this.shareCache.refreshShareCache();
	}

	@Override
	public void regrantAccessToUsers(IShare share, Collection<IRecipient> addMembers) {
		this.client.getServiceInstance(IEncryptionComposite.class).grantAccessToFolder(share, addMembers);
	}

	@Override
	@Synchronized
	public void removeChildrenFromCache(final INode parentNode) {
		if (isServerDTO(parentNode)) {
			if (this.useCache) {
				synchronized (CHILDREN_READ_WRITE_LOCK) {
					log.info("Removing from cache children of: {}", parentNode.getName());
					this.shareCache.printCache();
					this.shareCache.removeChildren(parentNode);
				}
			}
		}

	}

	@Override
	public synchronized void removeElementFromCache(final INode node) {
		if (this.useCache && node != null) {
			log.info("Removing {} from cache: {}", node.getClass().getSimpleName(), node.getName());
			this.shareCache.printCache();
			this.shareCache.removeElementFromCache(node);
		}
	}

	@Override
	public void removeLoggedInUserFromShare(final String shareUuid) throws ShareMembershipDeleteException {
		log.info("Calling server service: Remove logged in User from share");
		if (this.useCache) {
			this.shareCache.printCache();
		}
		this.service.removeLoggedInUserFromShare(shareUuid);
	}

	@Override
	public void removeMembersFromShare(final String shareId, final List<String> userUuids) throws ShareMembershipDeleteException {
		log.info("Calling server service: Remove members from share");
		if (this.useCache) {
			this.shareCache.printCache();
		}
		this.service.removeMembersFromShare(shareId, userUuids);
	}

	@Override
	public INode saveNode(final INode node) {
		log.info("Calling server service: Save node: {}", node.getName());
		if (this.useCache) {
			this.shareCache.printCache();
			INode resultNode = this.service.saveNode(node);
			// For shares the caller's own object is cached and returned in place of the server
			// result; other nodes are cached from the server result under its parent uuid.
			if (IShare.class.isAssignableFrom(node.getClass())) {
				resultNode = node;
				this.shareCache.addOrUpdateNode(resultNode, resultNode.getParentUuid());
			} else {
				this.shareCache.addOrUpdateNode(resultNode, resultNode.getParentUuid());
			}
			return resultNode;
		}
		// Without the cache the node is saved once and the server result returned.
		return this.service.saveNode(node);
	}

	@Override
	public IShare setAndSaveOnlyOwnerInvitesOnShare(final IShare share, boolean onlyOwner) {
		IShare updatedShare;
		if (this.useCache) {
			this.shareCache.printCache();
			log.info("Calling server service: save only owner invites on share: {} onlyOwnerInvites: {}", share.getUuid(), onlyOwner);

			updatedShare = this.service.setAndSaveOnlyOwnerInvitesOnShare(share, onlyOwner);
			shareCache.addOrUpdateShare(updatedShare);
		} else {
			log.info("Calling server service: save only owner invites on share: {} onlyOwnerInvites: {}", share.getUuid(), onlyOwner);
			updatedShare = this.service.setAndSaveOnlyOwnerInvitesOnShare(share, onlyOwner);
		}
		// The flag is also set on the caller's object, so it matches the server's copy that is
		// returned and cached.
		share.setOnlyOwnerInvites(onlyOwner);
		return updatedShare;
	}

	@Override
	public IShare setAndSaveReadonlyForMembersOnShare(final IShare share, boolean readonly) {
		IShare updatedShare;
		if (this.useCache) {
			this.shareCache.printCache();
			log.info("Calling server service: save readonly for members on share: {} readonly: {}", share.getUuid(), readonly);

			updatedShare = this.service.setAndSaveReadonlyForMembersOnShare(share, readonly);
			shareCache.addOrUpdateShare(updatedShare);
		} else {
			log.info("Calling server service: save readonly for members on share: {} readonly: {}", share.getUuid(), readonly);
			updatedShare = this.service.setAndSaveReadonlyForMembersOnShare(share, readonly);
		}
		// The flag is also set on the caller's object, so it matches the server's copy that is
		// returned and cached.
		share.setReadonlyForMembers(readonly);
		return updatedShare;
	}

	@Override
	public void setNodeChangedLocally(String uuid, Boolean changedLocally) {
		// Stored in the cache regardless of useCache.
		this.shareCache.setNodeChangedLocally(uuid, changedLocally);
	}

	@Override
	public boolean shareAllowesInvitingUsers(IShare share) {
		String shareUuid = share.getUuid();
		if (this.useCache) {
			// A cached non-null answer is returned; otherwise the server answer is fetched and
			// stored. Unlike shareAllowsInvitingUsers, wrapper shares are not rejected here.
			Boolean allowsInvitingUsers = this.shareCache.getShareAllowsInvitingUsers(shareUuid);
			if (allowsInvitingUsers != null) {
				return allowsInvitingUsers;
			}
		}

		final Boolean allowsInvitingUsers = this.service.shareAllowsInvitingUsers(share);
		if (this.useCache) {
			this.shareCache.setShareAllowsInvitingUsers(shareUuid, allowsInvitingUsers);
		}
		return allowsInvitingUsers;
	}

	@Override
	public Boolean shareAllowsInvitingUsers(final IShare share) {
		// Wrapper shares never allow inviting users, so no server call is made.
		if (!isServerDTO(share)) {
			return false;
		} else {
			if (this.useCache) {
				this.shareCache.printCache();

				Boolean shareAllowsInvitingUsers = this.shareCache.getShareAllowsInvitingUsers(share.getUuid());
				// Null means unknown; the server answer is stored so the next call is served from
				// the cache.
				if (shareAllowsInvitingUsers == null) {
					log.info("Calling server service: Share allows inviting users");
					shareAllowsInvitingUsers = this.service.shareAllowsInvitingUsers(share);
					this.shareCache.setShareAllowsInvitingUsers(share.getUuid(), shareAllowsInvitingUsers);
				}

				return shareAllowsInvitingUsers;
			} else {
				log.info("Calling server service: Share allows inviting users");
				return this.service.shareAllowsInvitingUsers(share);
			}
		}
	}

	private List<INode> findNodes(final INode parent) {
		return this.findAllChildrenAsList(parent);
	}

	private List<INode> findAllChildrenAsList(final INode parent) {
		// Collects the whole subtree into one fresh list through addAllNodes.
		final List<INode> children = new ArrayList<>();
		this.addAllNodes(parent, children);
		return children;
	}

	/**
	 * Method to add all nodes, which are children of the given node to the children List recursively.
	 * @param parentNode Node, to add the children for recursively
	 * @param children List of all children (Nodes)
	 */
	private void addAllNodes(INode parentNode, List<INode> children) {
		// Each folder's direct children are appended as one group, then each child's subtree in
		// turn; for example, folder A holding folder B and file f1, with B holding file f2, gives
		// [B, f1, f2]. A null child list ends that branch.
		if (parentNode != null && IFolder.class.isAssignableFrom(parentNode.getClass())) {
			List<INode> currentChildren = this.findChildren(parentNode);
			if (currentChildren != null) {
				children.addAll(currentChildren);
				currentChildren.forEach(currentChild -> addAllNodes(currentChild, children));
			}
		}
	}

	/**
	 * Returns a boolean if metadata of a folder should also be loaded for e.g. nodes.
	 * @return true if folder metadata should be loaded
	 */
	private boolean isLoadFolderMetaData() {
		// The setting is read on every call, so a change takes effect on the next lookup;
		// BooleanUtils treats a null value as false.
		return BooleanUtils.toBoolean(client.getConfigManager().findValueBoolean("dravanix.shares.load.folder.metadata"));
	}

}
