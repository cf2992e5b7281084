/*
 * Keeps a client-side tree of the user's shares and their loaded descendants, filled lazily from
 * the share service. Cached nodes are held both in a parent's children list (or, for shares, in
 * the share list) and in a UUID-keyed flat map. Lookups read the flat map first and fall back to a
 * server load that recursively pulls in missing ancestors before attaching the node. A null
 * children list means not yet loaded: refreshing a node rebuilds its children from the server,
 * while removing a non-share node resets its parent's whole children list to null so it is fetched
 * again on next access. A separate per-UUID map records whether nodes changed locally, and
 * top-level share entries carry release-pending and invite-permission flags.
 */
package com.dravanix.client.swing.cache;

import com.dravanix.client.ICachedNode;
import com.dravanix.client.IClientContext;
import com.dravanix.client.IShareCache;
import com.dravanix.exception.RegistrationException;
import com.dravanix.model.IFolder;
import com.dravanix.model.INode;
import com.dravanix.model.IShare;
import com.dravanix.service.IShareService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.swing.tree.TreePath;

import lombok.extern.log4j.Log4j2;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.BooleanUtils;

/**
 * This class tracks all shares of the current user and holds their hierarchies
 */
@Log4j2
public class ShareCache implements IShareCache {
	
	private static final long serialVersionUID = 6478937643391774619L;
	// holds all shares of the current user
	private List<ICachedNode> shares;
	// holds all shares and their children in a flat, key-value-pair format for faster retrieval
	private Map<String, ICachedNode> flatCache;
	// central data structure for retaining information whether files on the client side has changed and are different from server
	private transient Map<String, NodeChangedTuple> hasNodeChangedLocally;
	
	/**
	 * Client context, consulted only for the configuration flag read by isLoadFolderMetaData.
	 */
	private IClientContext client;
	/**
	 * Server access for loading nodes, children and shares and for inserts; like the
	 * changed-locally map it is transient, so neither is carried through serialization.
	 */
	private transient IShareService service;
	
	/**
	 * Recursion guard for addOrUpdateNode: true only during the single retry after a parent
	 * refresh, so a node still missing after that refresh causes an exception instead of endless
	 * refreshing.
	 */
	private boolean updateHasBeenTriggered = false;
	
	/**
	 * @param service The direct access point to the server
	 */
	public ShareCache(final IShareService service, final IClientContext client) {
		shares = new LinkedList<>();
		flatCache = new HashMap<>();
		hasNodeChangedLocally = new HashMap<>();
		this.service = service;
		this.client = client;
	}
	
	/**
	 * Shares go to the top-level list; other nodes are matched by UUID among the parent's children
	 * and replaced in place. Example: updating file f under cached folder F, when F's children are
	 * null or lack f, refreshes F once from the server, sets the guard and retries; if f now
	 * appears it is updated, otherwise the retry throws. An uncached parent is first loaded with
	 * its ancestors.
	 */
	@Override
	public synchronized void addOrUpdateNode(final INode node, final String parentUuid) {
		// ignore all transient nodes
		if (!ServiceWrapper.isServerDTO(node)) {
			return;
		}
		
		if (IShare.class.isAssignableFrom(node.getClass())) {
			addOrUpdateShare((IShare) node);
		} else {
			final ICachedNode parentNode = flatCache.get(parentUuid);
			if (parentNode != null) {
				final List<ICachedNode> children = parentNode.getChildren();
				if (children != null) {
					for (ICachedNode childNode : children) {
						if (childNode.getNode().getUuid().equals(node.getUuid())) {
							childNode.setNode(node);
							updateHasBeenTriggered = false;
							return;
						}
					}
				}
				// Second pass after a refresh: the server's child list still lacks this node, so
				// it is reported instead of refreshed again, with the flag cleared before
				// throwing.
				if (updateHasBeenTriggered) {
					updateHasBeenTriggered = false;
					throw new IllegalArgumentException("The Node [uuid: " + node.getUuid() + "; name: " + node.getName() + "; clientPath: " + node.getClientPath() + "] is not a child of [uuid: " + parentNode.getNode().getUuid() + "; name: " + parentNode.getNode().getName() + "; clientPath: " + parentNode.getNode().getClientPath() + "]");
				}
				// Rebuilds the parent's children from the server, registering each new child in
				// the flat map, so the retry below can match the node by UUID.
				refreshCacheOfCachedNodeIncludingChildrenList(parentNode);
				updateHasBeenTriggered = true;
				try {
					addOrUpdateNode(node, parentUuid);
				} finally {
					// Reset even when the retry throws, so the next unrelated call starts with the
					// guard off.
					updateHasBeenTriggered = false;
				}
			} else {
				// Loading the parent brings it and its ancestors into the cache; the retry then
				// takes the branch above.
				if (findCachedNodeByNodeUuid(parentUuid, true) != null) {
					addOrUpdateNode(node, parentUuid);
				} else {
					throw new IllegalArgumentException("The given parent does not exist");
				}
			}
		}
	}
	
	/**
	 * Null shares and shares whose state equals 30 are skipped. A new share gets a root CachedNode
	 * with no parent, registered in both the flat map and the share list; for a known UUID only
	 * the node object of the existing entry is replaced.
	 */
	@Override
	public synchronized void addOrUpdateShare(final IShare share) {
		if (share == null || share.getState() == 30) {
			return;
		}
		final ICachedNode oldCachedNode = flatCache.get(share.getUuid());
		if (oldCachedNode == null) {
			final ICachedNode newCachedNode = new CachedNode(share, null);
			flatCache.put(newCachedNode.getNode().getUuid(), newCachedNode);
			shares.add(newCachedNode);
			log.info("Added share {} to cache. Share cache size [{}] items.", share.getName(), shares.size());
		} else {
			log.info("Updated share {} in cache.", share.getName());
			oldCachedNode.setNode(share);
		}
	}
	
	/**
	 * A null list is ignored; each share goes through addOrUpdateShare, so a duplicate in the list
	 * just updates the same entry.
	 */
	@Override
	public synchronized void addOrUpdateShares(final List<IShare> shareList) {
		if (shareList != null) {
			for (final IShare share : shareList) {
				addOrUpdateShare(share);
			}
		}
	}
	
	/**
	 * Removes every listed node that lies under another listed node, keeping the survivors in
	 * input order. Example: for [A, B] where B.isDescendant(A) is true, B is marked nested and
	 * only A is returned. A null input gives null.
	 */
	@Override
	public List<INode> filterNestedChildren(final List<INode> nodes) {
		final List<ICachedNode> cachedNodes = new LinkedList<>();
		if (nodes != null) {
			for (final INode node : nodes) {
				// Lookup without server load: nodes not already cached are dropped from the result
				// with a warning.
				final ICachedNode cachedNode = findCachedNodeByNodeUuid(node.getUuid(), false);
				if (cachedNode != null) {
					cachedNodes.add(cachedNode);
				} else {
					log.warn("Failed to find a node ({}; UUID: {}) in the cache. Node is present in the UI, but is missed in the cache. Most likely, this is a cache synchronization problem which should be checked.", node.getName(), node.getUuid());
				}
			}
			final List<String> nestedCachedNodesUuids = new LinkedList<>();
			for (final ICachedNode cachedNode : cachedNodes) {
				for (final ICachedNode otherCachedNode : cachedNodes) {
					// Skips pairing a node with itself and with candidates already marked nested.
					if (!nestedCachedNodesUuids.contains(otherCachedNode.getNode().getUuid()) && !otherCachedNode.getNode().getUuid().equals(cachedNode.getNode().getUuid())) {
						if (cachedNode.isDescendant(otherCachedNode)) {
							nestedCachedNodesUuids.add(cachedNode.getNode().getUuid());
							break;
						}
					}
				}
			}
			final List<INode> filteredNodes = new LinkedList<>();
			for (final ICachedNode cachedNode : cachedNodes) {
				if (!nestedCachedNodesUuids.contains(cachedNode.getNode().getUuid())) {
					filteredNodes.add(cachedNode.getNode());
				}
			}
			return filteredNodes;
		}
		return null;
	}
	
	/**
	 * Null-tolerant wrapper that allows a server load for uncached nodes.
	 */
	private ICachedNode findCachedNodeByNode(final INode node) {
		return node == null ? null : findCachedNodeByNodeUuid(node.getUuid(), true);
	}
	
	// Will search for the cached node by Node UUID and load it from the server when asked for and when not present on the client
	private ICachedNode findCachedNodeByNodeUuid(final String nodeUuid, final boolean loadIfNodeDoesNotExist) {
		// A null UUID yields null without a server call.
		if (nodeUuid != null) {
			 // search the node in the cache
			ICachedNode cachedNode = flatCache.get(nodeUuid);
			if (cachedNode != null) {
				return cachedNode;
			}
			if (loadIfNodeDoesNotExist) {
				// load the node additionally
				final INode foundNode = loadNode(nodeUuid);
				if (foundNode == null) {
					return null;
				}
				// make sure the parent is cached before the loaded node is added to it
				final String parentUuid = foundNode.getParentUuid();
				// Walks upward recursively: each missing ancestor costs one server load, and the
				// chain stops at the first cached ancestor or at a share, which addOrUpdateNode
				// files as a root.
				ICachedNode parentNode = flatCache.get(parentUuid); 
				if (parentNode == null) {
					parentNode = findCachedNodeByNodeUuid(parentUuid, true);
				}
				// Attaching may refresh the parent's children from the server, so the entry is
				// read back from the flat map instead of being built here.
				addOrUpdateNode(foundNode, parentUuid);
				cachedNode = flatCache.get(foundNode.getUuid());
			}
			return cachedNode;
		}
		return null;
	}
	
	/**
	 * @param parent
	 * @return all children. A null value is returned, when the node does not exist or has no children
	 */
	@Override
	public synchronized List<INode> findChildren(final INode parent) {
		// Uncached parents are loaded from the server first; a null children list (not yet loaded)
		// also yields null, whereas an empty list yields an empty result.
		final ICachedNode parentNode = findCachedNodeByNode(parent);
		if (parentNode != null) {
			final List<ICachedNode> children = parentNode.getChildren();
			if (children != null) {
				final List<INode> childrenList = new LinkedList<>();
				for (final ICachedNode childNode : children) {
					childrenList.add(childNode.getNode());
				}
				return childrenList;
			}
		}
		return null;
	}
	
	@Override
	public synchronized INode findNodeByUuid(final String uuid) {
		final ICachedNode cachedNode = findCachedNodeByNodeUuid(uuid, true);
		return cachedNode == null ? null : cachedNode.getNode();
	}
	
	/**
	 * Walks parent links from the child's cached entry up to the root, skipping the first entry
	 * (the child) unless requested, then reverses to root-first order. Example: file f in folder F
	 * in share S gives [S, F], or [S, F, f] when the child is included. An unloadable child gives
	 * an empty list.
	 */
	@Override
	public synchronized List<INode> getFlatPathToNode(final INode child, final boolean includeChildNodeInResult) {
		final List<INode> nodes = new LinkedList<>();
		ICachedNode parent = findCachedNodeByNode(child);
		int index = 0;
		while (parent != null) {
			if (index != 0 || includeChildNodeInResult) {
				nodes.add(parent.getNode());
			}
			parent = parent.getParent();
			index++;
		}
		Collections.reverse(nodes);
		return nodes;
	}
	
	/**
	 * Sometimes a released file has changed locally (timestamp or filesize is different from server)
	 * @param nodeUuid
	 * @return the value set by {@link #setNodeChangedLocally(String, Boolean)}, or null when no entry exists
	 */
	@Override
	public Boolean getHasNodeChangedLocally(final String nodeUuid) {
		// Plain map read; entries are cleared only by refreshShareCache.
		final NodeChangedTuple changedTuple = hasNodeChangedLocally.get(nodeUuid);
		return changedTuple == null ? null : changedTuple.getChangedLocally();
	}
	
	/**
	 * Cache-only lookup with no server call: null for an uncached node, otherwise what the cached
	 * entry reports.
	 */
	@Override
	public Boolean getHasNodeChildren(final String nodeUuid) {
		final ICachedNode node = findCachedNodeByNodeUuid(nodeUuid, false);
		return node == null ? null : node.hasChildren();
	}
	
	/**
	 * Casts the parent's node to IFolder; a node without a cached parent, such as a share, gives
	 * null.
	 */
	@Override
	public synchronized IFolder getParent(final INode node) {
		ICachedNode transientNode = findCachedNodeByNode(node);
		if (transientNode != null) {
			transientNode = transientNode.getParent();
			if (transientNode != null) {
				return (IFolder) transientNode.getNode();
			}
		}
		return null;
	}
	
	/**
	 * The leaf element is the node argument itself while ancestors come from the cache; the
	 * TreePath runs root to leaf, e.g. [S, F, f].
	 */
	@Override
	public synchronized TreePath getPathToNode(final INode node) {
		final ICachedNode thisNode = findCachedNodeByNode(node);
		if (thisNode != null) {
			final List<INode> pathElements = new ArrayList<>();
			pathElements.add(node);
			ICachedNode recursiveNode = thisNode.getParent();
			while (recursiveNode != null) {
				pathElements.add(recursiveNode.getNode());
				recursiveNode = recursiveNode.getParent();
			}
			Collections.reverse(pathElements);
			return new TreePath(pathElements.toArray());
		}
		return null;
	}
	
	/**
	 * Searches only the top-level share list, so the UUID of a nested node or an unknown share
	 * gives null.
	 */
	@Override
	public Boolean getRedistributionRequiredForShare(final String shareUuid) {
		return shares.stream().filter(s -> s.getNode().getUuid().equals(shareUuid)).findFirst().map(s -> s.getShareIsReleasePending()).orElse(null);
	}
	
	/**
	 * Same lookup as getRedistributionRequiredForShare, reading the invite permission of the
	 * matching top-level share.
	 */
	@Override
	public Boolean getShareAllowsInvitingUsers(final String shareUuid) {
		return shares.stream().filter(s -> s.getNode().getUuid().equals(shareUuid)).findFirst().map(s -> s.getShareAllowsInvitingUsers()).orElse(null);
	}
	
	/**
	 * Climbs to the root of the node's cached chain and returns it only when it is an IShare,
	 * otherwise null; a share argument is its own root and is returned directly.
	 */
	@Override
	public synchronized IShare getShareByNode(final INode node) {
		if (node != null) {
			// in the basic scenario we use some leaf-node to get the share
			ICachedNode cachedNode = findCachedNodeByNode(node);
			// but we also might work directly with a share -> this scenario is rare but valid
			while (cachedNode != null) {
				if (cachedNode.getParent() == null) {
					final INode rootNode = cachedNode.getNode();
					if (rootNode instanceof IShare) {
						return (IShare) rootNode;
					}
					return null;
				}
				cachedNode = cachedNode.getParent();
			}
		}
		return null;
	}
	
	/**
	 * Copies the share nodes into a new list; an empty cache gives null rather than an empty list.
	 */
	@Override
	public List<IShare> getShares() {
		if (CollectionUtils.isNotEmpty(shares)) {
			final List<IShare> shares = new LinkedList<>();
			for (final ICachedNode node : this.shares) {
				final INode iNode = node.getNode();
				if (IShare.class.isAssignableFrom(iNode.getClass())) {
					shares.add((IShare) iNode);
				}
			}
			return shares;
		}
		return null;
	}
	
	/**
	 * Rejected input returns null without contacting the server. The insert call runs outside the
	 * cache lock; only the following cache update is synchronized, attaching the server's result
	 * under the parent's UUID and possibly refreshing the parent's children.
	 */
	@Override
	public INode insertNode(final INode newNode, final IFolder parent) throws RegistrationException {
		if (newNode == null || parent == null || !ServiceWrapper.isServerDTO(newNode)) {
			return null;
		}
		log.info("Calling server service: Insert node; Node: {}; target: {}", newNode.getName(), parent.getName());
		final INode resultNode = service.insertNode(newNode, parent);
		addOrUpdateNode(resultNode, parent.getUuid());
		return resultNode;
	}
	
	/**
	 * Only folder-typed parents can match. The walk starts at the node itself, so a folder counts
	 * as its own descendant: isDescendant(F, F) is true.
	 */
	@Override
	public synchronized boolean isDescendant(final INode node, final INode parent) {
		if (node != null && parent instanceof IFolder) {
			ICachedNode recursiveNode = findCachedNodeByNode(node);
			while (recursiveNode != null) {
				if (recursiveNode.getNode().getUuid().equals(parent.getUuid())) {
					return true;
				}
				recursiveNode = recursiveNode.getParent();
			}
		}
		return false;
	}
	
	/**
	 * UUIDs containing _TRANSIENT are never sent to the server. Any exception from the service,
	 * such as denied access or a deleted node, is logged and turned into null, which callers
	 * handle as a node that does not exist.
	 */
	private INode loadNode(final String uuid) {
		// ignore all transient nodes
		if (uuid.contains("_TRANSIENT")) {
			return null;
		}
		INode node;
		try {
			log.info("Calling server service: load node: {}", uuid);
			node = service.loadNode(uuid, isLoadFolderMetaData());
		} catch (final Exception e) { // caught, since errors may happen when the server does not grant access (anymore)
			node = null;
			// happens when the server denies access (anymore) or the node no longer exists
			log.warn("Error retrieving node, access denied or no longer exists on server ({})", uuid, e);
		}
		return node;
	}
	
	/**
	 * Logs each share subtree at debug level.
	 */
	@Override
	public void printCache() {
		shares.forEach(node -> printCache(node));
	}
	
	/**
	 * An uncached node is loaded from the server first; if that yields nothing, every share is
	 * printed instead.
	 */
	public void printCache(final INode node) {
		printCache(findCachedNodeByNode(node));
	}
	
	private void printCache(final ICachedNode shareTransientNode) {
		// check the log level first
		if (!log.isDebugEnabled()) {
			return;
		}
		if (shareTransientNode != null) {
			final StringBuilder builder = new StringBuilder();
			builder.append("Node: ").append(shareTransientNode.getNode().getName()).append(" (");
			if (shareTransientNode.getChildren() != null) {
				builder.append("[Children: ");
				final List<ICachedNode> children = shareTransientNode.getChildren();
				for (final ICachedNode child : children) {
					builder.append("; ").append(child.getNode().getName());
				}
				// Child subtrees are logged before this node's own line is written, so the log
				// shows the deepest nodes first and each share last.
				for (final ICachedNode child : children) {
					printCache(child);
				}
				builder.append("]");
			} else {
				builder.append("No children.");
			}
			builder.append(")").append(" "); // we add a trailing bracket and a space
			log.debug("Share Cache ({})", builder);
		} else {
			for (final ICachedNode share : shares) {
				printCache(share);
			}
		}
	}
	
	/**
	 * Post-order removal from the flat map only; the nodes stay in their children lists, so
	 * callers must null or detach those lists themselves.
	 */
	private void recursivelyRemoveCachedNodeFromFlatCache(final ICachedNode node) {
		final List<ICachedNode> children = node.getChildren();
		if (children != null) {
			children.forEach(this::recursivelyRemoveCachedNodeFromFlatCache);
		}
		flatCache.remove(node.getNode().getUuid());
	}
	
	// Will refresh a cache and load all information for given node from server side
	private void refreshCacheOfCachedNodeIncludingChildrenList(final ICachedNode cachedNode) {
		// If the server no longer returns the node, it is dropped from the cache and nothing is
		// rebuilt. Otherwise the old children are removed first so stale descendants leave the
		// flat map; each fresh child gets this node as parent and is registered in the flat map.
		// The service's children result is iterated directly and must not be null.
		log.info("Refreshing client cache for node '{}' [{}]", cachedNode.getNode().getName(), cachedNode.getNode().getUuid());
		final INode actualNode = loadNode(cachedNode.getNode().getUuid());
		if (actualNode == null) {
			log.info("Node no longer exists on server side. Removing it from cache completely");
			removeElementFromCache(cachedNode);
			return;
		}
		cachedNode.setNode(actualNode);
		removeChildren(cachedNode.getNode());

		final List<INode> actualChildren = service.findChildren(actualNode.getUuid(), isLoadFolderMetaData());
		final LinkedList<ICachedNode> newChildren = new LinkedList<>();
		actualChildren.forEach(actualChild -> {
			final ICachedNode childNode = new CachedNode(actualChild, cachedNode);
			newChildren.add(childNode);
			flatCache.put(actualChild.getUuid(), childNode);
		});
		cachedNode.setChildren(newChildren);
	}

	/**
	 * An uncached node is loaded first, in which case it is refreshed right after being attached.
	 */
	@Override
	public synchronized void refreshNodeAndChildren(final INode node) {
		final ICachedNode cachedNode = findCachedNodeByNode(node);

		if (cachedNode == null) {
			return;
		}

		refreshCacheOfCachedNodeIncludingChildrenList(cachedNode);
	}
	
	/**
	 * Clears shares, flat map and changed-locally flags, then refills only the top-level shares;
	 * descendants are fetched lazily on later lookups.
	 */
	@Override
	public synchronized void refreshShareCache() {
		log.info("Refreshing all client share caches. Loading all shares from server.");
		this.shares.clear();
		this.flatCache.clear();
		this.hasNodeChangedLocally.clear();
		addOrUpdateShares(service.findAllSharesByLoggedInUser());
	}
	
	/**
	 * Afterwards the children list is null, the not-loaded state, so the next findChildren or
	 * addOrUpdateNode fetches it again.
	 */
	@Override
	public synchronized void removeChildren(final INode node) {
		final ICachedNode cachedNode = findCachedNodeByNode(node);
		if (cachedNode == null) {
			return;
		}
		final Boolean hasChildren = cachedNode.hasChildren();
		log.info("Removing node '{}' [{}] from cache. Has children: {}", node.getName(), node.getUuid(), hasChildren);
		if (BooleanUtils.isTrue(hasChildren)) {
			// For a non-share child, removeElementFromCache drops the whole sibling list at once,
			// so later iterations find the parent's children null and return early.
			cachedNode.getChildren().forEach(this::removeElementFromCache);
		}
		// undefined state -> will be loaded
		cachedNode.setChildren(null);
	}
	
	/**
	 * Acts only on nodes already cached; no server load is attempted.
	 */
	@Override
	public synchronized void removeElementFromCache(final INode node) {
		if (node == null) {
			return;
		}
		final ICachedNode cachedNode = findCachedNodeByNodeUuid(node.getUuid(), false);
		if (cachedNode == null) {
			return;
		}
		removeElementFromCache(cachedNode);
	}

	/**
	 * Read on every call; an absent or null setting counts as false.
	 */
	private boolean isLoadFolderMetaData() {
		return BooleanUtils.toBoolean(client.getConfigManager().findValueBoolean("dravanix.shares.load.folder.metadata"));
	}

	/**
	 * Shares leave the cache entirely. For any other node the whole sibling list under its parent
	 * is removed from the flat map and set to null, so removing file f from folder F also uncaches
	 * F's other children until they are reloaded.
	 */
	private void removeElementFromCache(final ICachedNode cachedNode) {
		log.debug("Removing cached node {} from share cache", cachedNode);
		
		if (cachedNode.getNode() instanceof IShare) {
			removeShareFromCache(cachedNode.getNode());
		} else {
			final ICachedNode parent = cachedNode.getParent();
			if (parent != null) {
				final List<ICachedNode> children = parent.getChildren();
				if (children == null) {
					return;
				}
				children.forEach(this::recursivelyRemoveCachedNodeFromFlatCache);
				parent.setChildren(null);
			} else {
				log.warn("The flow is not expected to get here. Most likely there is a bug in the implementation.");
			}
		}
	}
	
	/**
	 * Fails fast for non-share entries. Children are removed first through removeElementFromCache,
	 * whose first call already clears all non-share children, then the share leaves both the flat
	 * map and the share list.
	 */
	@Override
	public synchronized void removeShareFromCache(final INode node) {
		if (node == null) {
			return;
		}
		final ICachedNode cachedShareNode = flatCache.get(node.getUuid());
		if (cachedShareNode == null) {
			return;
		}
		if (!IShare.class.isAssignableFrom(cachedShareNode.getNodeType())) {
			throw new IllegalArgumentException("The given node is not a share. Use the removeElementFromCache(INode) method instead");
		}
		final List<ICachedNode> children = cachedShareNode.getChildren();
		if (children != null) {
			children.forEach(this::removeElementFromCache);
		}
		flatCache.remove(cachedShareNode.getNode().getUuid());
		shares.remove(cachedShareNode);
	}
	
	@Override
	public void setNodeChangedLocally(final String nodeUuid, final Boolean changedLocally) {
		final NodeChangedTuple changedTuple = hasNodeChangedLocally.get(nodeUuid);
		if (changedTuple == null) {
			final NodeChangedTuple newTuple = new NodeChangedTuple(changedLocally);
			hasNodeChangedLocally.put(nodeUuid, newTuple);
		} else {
			changedTuple.setChangedLocally(changedLocally);
		}
	}
	
	/**
	 * Affects only the matching top-level share; an unknown UUID is a silent no-op.
	 */
	@Override
	public void setRedistributionRequiredForShare(final String shareUuid, final boolean redistributionRequired) {
		shares.stream().filter(s -> s.getNode().getUuid().equals(shareUuid)).forEach(s -> s.setShareIsReleasePending(redistributionRequired));
	}
	
	@Override
	public void setShareAllowsInvitingUsers(final String shareUuid, final boolean allowInvitingUsers) {
		shares.stream().filter(s -> s.getNode().getUuid().equals(shareUuid)).forEach(s -> s.setShareAllowsInvitingUsers(allowInvitingUsers));
	}
	
	/**
	 * With onServer the affix goes to the service unchecked; locally, null or empty affixes give
	 * false and others are compared case-insensitively with the names of top-level shares only,
	 * e.g. "Docs" matches a share named "docs".
	 */
	@Override
	public boolean shareExists(final String affix, final boolean onServer) {
		if (onServer) {
			log.info("Calling server service: share exists: {}", affix);
			return service.isShareExists(affix);
		}
		if (affix == null || affix.isEmpty()) {
			return false;
		}
		return shares.stream().anyMatch(shareTransientValue -> shareTransientValue.getNode().getName().equalsIgnoreCase(affix));
	}
	
	/**
	 * Defaults to asking the server.
	 */
	@Override
	public boolean shareExists(final String affix) {
		return shareExists(affix, true);
	}
	
}
