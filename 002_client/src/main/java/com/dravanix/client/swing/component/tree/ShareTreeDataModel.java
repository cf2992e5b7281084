/*
 * Adapts a share's folder hierarchy to Swing's TreeModel so that a JTree shows only folders and
 * shares. Each child query asks the service for the children, drops every other node type and
 * sorts the rest with folders first, then by name. When the service's list is also a promise, the
 * shared delegate later receives the loaded nodes, turns each into a TreePath with getPathToNode
 * and fires an insert event. Every fire method queues its event on the Swing event thread, and
 * valueForPathChanged handles label edits by checking permission, saving the new name and
 * refreshing views.
 */
package com.dravanix.client.swing.component.tree;

import com.dravanix.client.asynchronous.IPromise;
import com.dravanix.client.asynchronous.IResponseDelegate;
import com.dravanix.client.cache.IServiceWrapper;
import com.dravanix.client.event.impl.ClientEventRefreshViews;
import com.dravanix.client.swing.dialog.ExceptionDialog;
import com.dravanix.client.swing.handler.UIActionHandler;
import com.dravanix.client.swing.share.ShareUI;
import com.dravanix.client.swing.share.model.BaseNodeWrapper;
import com.dravanix.client.swing.util.PermissionHelper;
import com.dravanix.model.IFolder;
import com.dravanix.model.INode;
import com.dravanix.model.IShare;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;
import javax.swing.event.EventListenerList;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

import lombok.extern.log4j.Log4j2;

import org.apache.commons.lang3.StringUtils;

@Log4j2
public class ShareTreeDataModel implements TreeModel {
	private static final boolean HIDE_LEAF_NODES = true;

	/**
	 * Built from the owner's client and used only to decide whether a share may be renamed.
	 */
	private final PermissionHelper permissionHelper;
	private ShareUI owner;
	private IServiceWrapper service;
	/**
	 * Tree root returned by getRoot; getRootPath casts it to BaseNodeWrapper, so it has to be a
	 * wrapper whose node list holds the shares.
	 */
	private IShare share;
	private UIActionHandler actionHandler;
	/**
	 * Orders the filtered children so the index reported to listeners matches the order getChild
	 * returns.
	 */
	private TreeListComparator comparator;

	/**
	 * Created lazily by the first addTreeModelListener call and stays null until then.
	 */
	private EventListenerList listeners = null;

	/**
	 * One delegate is attached to every promise that getChildren receives, so it has to work
	 * without knowing which parent it was loading.
	 */
	private IResponseDelegate promiseDelegate = new IResponseDelegate() {

		@Override
		public void onSuccess(final Object result, final JDialog progressDialog) {

			final List<INode> nodes = (List<INode>) result;

			// A null result gives no nodes to insert one by one, so a refresh of all views in the
			// share scope is published instead.
			if (nodes == null) {
				// no node list delivered, refresh the views
				owner.getClient().getPublisher().publish(new ClientEventRefreshViews(ShareUI.EVENT_SCOPE, true));
				return;
			}
			if (!nodes.isEmpty()) {
				// Each delivered node gets its own insert event, built from the path the service
				// reports for that node.
				for (final INode node : nodes) {
					// notify listeners about the inserted node

					final TreePath pathToNode = getPathToNode(node);

					fireTreeNodesInserted(pathToNode);
				}
			}

		}

		@Override
		public void onFailure(final int exitCode, final Exception exception, final String output) {
			// On failure only the error dialog appears and no tree event is fired.
			ExceptionDialog.showExceptionDialog(exception, owner.getClient());
		}
	};

	public ShareTreeDataModel(final ShareUI owner, final IServiceWrapper service, final IShare share,
			final UIActionHandler actionHandler) {

		this.permissionHelper = new PermissionHelper(owner.getClient());
		this.owner = owner;
		this.service = service;
		this.share = share;
		this.actionHandler = actionHandler;
		this.comparator = new TreeListComparator();
	}

	/**
	 * Adds a listener for the TreeModelEvent posted after the tree changes.
	 *
	 * @see #removeTreeModelListener
	 * @param listener
	 *            the listener to add
	 */
	@Override
	public void addTreeModelListener(final TreeModelListener listener) {

		// Null listeners are ignored, so the list is never created just for them.
		if (listener == null) {
			return;
		}
		if (listeners == null) {
			listeners = new EventListenerList();
		}

		listeners.add(TreeModelListener.class, listener);
	}

	/**
	 * Reloads the children of the path's last node and reports every position from 0 to n-1 as
	 * changed. For example, three children give the indices {0, 1, 2}.
	 */
	public void fireTreeNodesChanged(final TreePath path) {
		SwingUtilities.invokeLater(new Runnable() {

			@Override
			public void run() {
				// This goes through the owner's service with findChildren, so the list is neither
				// filtered to folders and shares nor sorted like getChildren.
				final List childrens = owner.getService().findChildren((INode) path.getLastPathComponent());

				// With no child list, both the index array and the node array are empty.
				final int[] destIndex = new int[null == childrens ? 0 : childrens.size()];
				if (childrens != null) {
					for (int i = 0; i < childrens.size(); i++) {
						destIndex[i] = i;
					}
				}

				final INode[] beforeNodes = (childrens == null ? new INode[0]
						: (INode[]) childrens.toArray(new INode[childrens.size()]));
				final TreeModelEvent event = new TreeModelEvent(this, path, destIndex, beforeNodes);
				// EventListenerList returns alternating class and listener entries, and the
				// instanceof check skips the class entries.
				final Object[] listeners = ShareTreeDataModel.this.listeners.getListenerList();
				for (int i = 0; i < listeners.length; i++) {
					if (listeners[i] instanceof TreeModelListener) {
						try {
							((TreeModelListener) listeners[i]).treeNodesChanged(event);
						} catch (final Exception e) {
							// Each listener call is wrapped on its own, so one failing listener
							// doesn't stop the ones after it.
							log.warn(
									"Exception occured in BasicTreeUI and was suppressed: treeNodesChanged");
						}
					}
				}
			}
		});
	}

	/**
	 * The insert event carries only the path, with no child indices.
	 */
	public void fireTreeNodesInserted(final TreePath path) {
		SwingUtilities.invokeLater(new Runnable() {

			@Override
			public void run() {
				final TreeModelEvent event = new TreeModelEvent(this, path);
				for (final Object listener : listeners.getListenerList()) {
					if (listener instanceof TreeModelListener) {
						try {
							((TreeModelListener) listener).treeNodesInserted(event);
						} catch (final Exception e) {
							log.warn(
									"Exception occured in BasicTreeUI and was suppressed: treeNodesInserted");
						}
					}
				}
			}
		});
	}

	/**
	 * Runs later on the event thread like the other fire methods and also swallows listener
	 * exceptions.
	 */
	public void fireTreeNodesRemoved(final TreePath path) {
		SwingUtilities.invokeLater(new Runnable() {

			@Override
			public void run() {
				final TreeModelEvent event = new TreeModelEvent(this, path);
				Arrays.stream(listeners.getListenerList()).filter(listener -> listener instanceof TreeModelListener)
						.forEach(listener -> {
							try {
								((TreeModelListener) listener).treeNodesRemoved(event);
							} catch (final Exception e) {
								log.warn(
										"Exception occured in BasicTreeUI and was suppressed: treeNodesRemoved");
							}
						});
			}
		});
	}

	public void fireTreeStructureChanged(final TreePath path) {
		SwingUtilities.invokeLater(new Runnable() {

			@Override
			public void run() {

				final TreeModelEvent event = new TreeModelEvent(this, path);
				Arrays.stream(listeners.getListenerList()).filter(listener -> listener instanceof TreeModelListener)
						.forEach(listener -> {
							try {
								((TreeModelListener) listener).treeStructureChanged(event);
							} catch (final Exception e) {
								log.warn(
										"Exception occurred in BasicTreeUI and was suppressed: treeStructureChanged");
							}
						});
			}
		});
	}

	/**
	 * Rebuilds the filtered, sorted child list on every call and returns null for an index past
	 * its end.
	 */
	@Override
	public Object getChild(final Object parent, final int index) {
		final List<INode> children = getChildren((INode) parent);
		if (index >= children.size()) {
			return null;
		}
		return children.get(index);
	}

	@Override
	public int getChildCount(final Object parent) {
		INode node;
		// Accepts a TreePath as well as a node, using the path's last component.
		if (parent instanceof TreePath) {
			final TreePath path = (TreePath) parent;
			node = (INode) path.getLastPathComponent();
		} else {
			node = (INode) parent;
		}
		final List<INode> children = getChildren(node);
		return children.size();

	}

	/**
	 * Collects the folder and share children of parent, sorted.
	 *
	 * @param parent
	 *            the parent node
	 */
	@SuppressWarnings("unchecked")
	private List<INode> getChildren(final INode parent) {
		// The returned list is read right away even if it is a promise, so the tree first shows
		// whatever children are already known.
		final List<INode> nodeList = service.findChildrenAsync(parent);
		final List<INode> filtered;

		if (nodeList != null) {
			if (IPromise.class.isAssignableFrom(nodeList.getClass())) {
				// a promise delivers further children asynchronously to the delegate
				((IPromise) nodeList).then(promiseDelegate);
			}

			filtered = new ArrayList<INode>();
			// Any node that is neither an IFolder nor an IShare is left out, which matches isLeaf
			// counting only subfolders.
			for (final INode node : nodeList) {
				if ((node instanceof IFolder) || (node instanceof IShare)) {
					filtered.add(node);
				}
			}
			Collections.sort(filtered, comparator);
		} else {
			// A null list from the service becomes an empty list, so the parent reports zero
			// children.
			filtered = new ArrayList<INode>();
		}

		return filtered;
	}

	@Override
	public int getIndexOfChild(final Object parent, final Object child) {

		final List<INode> childrens = getChildren((INode) parent);
		// Matches by UUID, so a freshly loaded copy of the child is found; returns -1 when it is
		// absent.
		return index(childrens, (INode) child);
	}

	/**
	 * get INode path by giving INode Will return null if fails to find any path
	 *
	 * @return the tree path to the node or null
	 */
	public TreePath getPathToNode(final INode node) {
		if (node == null) {
			return null;
		}

		// The service supplies the node's ancestors as a flat list, and the share is looked up
		// separately to find the wrapper branch above them.
		List<INode> path = service.getFlatPathToNode(node, true);
		IShare share = service.getShareByNode(node);

		// A null path gives no TreePath, and an empty path is accepted only for BaseNodeWrapper
		// nodes, which then get just the root path.
		if ((path == null) || ((path.isEmpty()) && !(BaseNodeWrapper.class.isAssignableFrom(node.getClass())))) {
			// something wrong happened...
			return null;
		}

		// The path elements are appended in order below the root path. For example, a root path
		// [R, W] and the list [F1, F2] give [R, W, F1, F2].
		TreePath treePath = getRootPath(share);

		for (INode n : path) {
			treePath = treePath.pathByAddingChild(n);
		}
		return treePath;
	}

	@Override
	public Object getRoot() {
		return share;
	}

	/**
	 * Locates the root path for the given node
	 *
	 * @param node
	 *            the node to locate
	 * @return the root path, extended by the wrapper containing the node
	 */
	private TreePath getRootPath(final INode node) {
		final BaseNodeWrapper root = (BaseNodeWrapper) getRoot();
		TreePath path = new TreePath(root);
		final List<INode> nodeList = root.getNodeList();
		// A node listed directly under the root keeps the one-element path. Otherwise only one
		// level of nested wrappers is searched, and each wrapper holding the node is appended.
		if (!nodeList.contains(node)) {
			for (final INode insideNode : nodeList) {
				if (insideNode instanceof BaseNodeWrapper) {
					final BaseNodeWrapper basenode = (BaseNodeWrapper) insideNode;
					if (basenode.getNodeList().contains(node)) {
						path = path.pathByAddingChild(insideNode);
					}
				}
			}
		}
		return path;
	}

	/**
	 * Search INode inside of INode list
	 *
	 * @return index number (parent collection)
	 */
	public int index(final List<INode> v, final INode templateNode) {
		for (int i = 0; i < v.size(); i++) {
			if (v.get(i).getUuid().equals(templateNode.getUuid())) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public boolean isLeaf(final Object node) {
		// Asks the service whether the node has subfolders, so a folder holding only files shows
		// as a leaf.
		return service.hasNodeNoSubfolders((INode) node);
	}

	@Override
	public void removeTreeModelListener(final TreeModelListener l) {

		if (l == null) {
			return;
		}
		if (listeners == null) {
			return;
		}
		listeners.remove(TreeModelListener.class, l);
	}

	/**
	 * Perform rename of the node.
	 */
	@Override
	public void valueForPathChanged(final TreePath path, final Object newValue) {
		INode newNode = null;
		if (path != null) {
			newNode = (INode) path.getLastPathComponent();
		}
		if (newNode != null) {

			if (newNode instanceof IShare) {
				// A share without rename permission returns at once, with no save and no view
				// refresh.
				if (!this.permissionHelper.canRenameShare((IShare) newNode)) {
					return;
				}
			}

			// The name is saved only if it differs other than in case and is not empty. For
			// example, renaming "Docs" to "docs" saves nothing, though the views below are still
			// refreshed.
			if (!newNode.getName().equalsIgnoreCase((String) newValue)
					&& StringUtils.isNotEmpty((String) newValue)) {
				// Trimming can leave an empty string for input made only of spaces, and that case
				// is skipped.
				String name = newValue.toString().trim();
				if (!name.isEmpty()) {
					// The action handler may return null to reject the name, and then the node is
					// not changed.
					name = actionHandler.getValidNodeName(newNode, name);
					if (name != null) {
						newNode.setName(name);
						// The saved node replaces the edited one, so the cache entry dropped below
						// belongs to the stored version.
						newNode = service.saveNode(newNode);
					}
				}
			}

			// The root has no parent path and gets no refresh; any other node has its cache entry
			// dropped and its parent's views updated.
			if (path.getParentPath() != null) {
				final INode parentNode = (INode) path.getParentPath().getLastPathComponent();
				actionHandler.removeElementFromCache(newNode);
				actionHandler.updateViews(parentNode, false);
			}
		}
	}
}
