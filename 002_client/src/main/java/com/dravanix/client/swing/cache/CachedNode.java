package com.dravanix.client.swing.cache;

import com.dravanix.client.ICachedNode;
import com.dravanix.model.IFileNode;
import com.dravanix.model.IFolder;
import com.dravanix.model.INode;
import com.dravanix.model.IShare;
import com.dravanix.util.Assert;

import java.util.Collections;
import java.util.List;

/**
 * <p>
 * A cached node
 * </p>
 * 
 */
public class CachedNode implements ICachedNode {
    /**
     * Node
     */
    private INode node;

    /**
     * Node type
     */
    private Class<? extends INode> nodeType;

    /**
     * Parent
     */
    private ICachedNode parent;

    /**
     * Children
     */
    private List<ICachedNode> children;

    /**
     * If the node is a share, this field indicates whether users may invite users to a share. This is the cached
     * value from the server.
     */
    private Boolean shareAllowsInvitingUsers;

    /**
     * If the node is a share, this field indicates whether the share has a release pending. This is the cached value
     * from the server.
     */
    private Boolean shareReleasePending;

    /**
     * The timestamp at field 'node' was set.
     */
    private long nodeTimestamp = 0L;

    /**
     * The timestamp at field 'children' was set.
     */
    private long childrenTimestamp = 0L;

    /**
     * The timestamp at field 'shareAllowsInvitingUsers' was set.
     */
    private long shareAllowsInvitingUsersTimestamp = 0L;

    /**
     * The timestamp at field 'shareReleasePending' was set.
     */
    private long shareReleasePendingTimestamp = 0L;

    /**
     * Constructor
     * 
     * @param node Node
     * @param parent Parent
     */
    public CachedNode(INode node, ICachedNode parent) {
        this.node = node;
        this.parent = parent;

        this.children = null;

        findType();
    }

    /**
     * Finds the class of the node
     */
    private void findType() {
        // The first match wins, so a node implementing several of these interfaces is recorded
        // under the earliest one checked.
        if (IShare.class.isAssignableFrom(node.getClass()))
            nodeType = IShare.class;
        else if (IFolder.class.isAssignableFrom(node.getClass())) {
            nodeType = IFolder.class;
        } else if (IFileNode.class.isAssignableFrom(node.getClass())) {
            nodeType = IFileNode.class;
        } else {
            nodeType = INode.class;
        }
    }

    @Override
    public List<ICachedNode> getChildren() {
        // Every getter passes a ttl of 0, so cached values here never expire.
        return isExpired(childrenTimestamp, 0) ? null : children;
    }

    @Override
    public void setChildren(List<ICachedNode> children) {
        // Clearing does not touch childrenTimestamp. A non-null list is wrapped read-only, so
        // callers cannot change it through getChildren.
        if (children == null) {
            this.children = null;
        } else {
            this.children = Collections.unmodifiableList(children);
            this.childrenTimestamp = System.currentTimeMillis();
        }
    }

    @Override
    public INode getNode() {
        return isExpired(nodeTimestamp, 0) ? null : node;
    }

    @Override
    public void setNode(INode node) {
        Assert.notNull(node, "Node may not be null");

        // A replacement node must belong to the type recorded for the first node, so a cached
        // share cannot become a plain folder.
        if ((nodeType != null) && !nodeType.isAssignableFrom(node.getClass()))
            throw new IllegalArgumentException("Node must match previous node class! [was " + this.nodeType.getName()
                    + " and now is " + node.getClass().getName() + "]");

        nodeTimestamp = System.currentTimeMillis();
        this.node = node;

        // The type is recomputed from the new node, which may narrow it if the new node matches an
        // earlier check.
        findType();
    }

    @Override
    public Class<? extends INode> getNodeType() {
        if (nodeType == null)
            findType();
        return nodeType;
    }

    @Override
    public ICachedNode getParent() {
        return parent;
    }

    @Override
    public Boolean getShareAllowsInvitingUsers() {
        return isExpired(shareAllowsInvitingUsersTimestamp, 0) ? null : shareAllowsInvitingUsers;
    }

    @Override
    public Boolean getShareIsReleasePending() {
        return isExpired(shareReleasePendingTimestamp, 0) ? null : shareReleasePending;
    }

    @Override
    public void setShareIsReleasePending(Boolean pending) {
        // This passes only when the recorded type is IShare or a supertype of it, such as INode.
        // Other types throw.
        if ((nodeType != null) && !nodeType.isAssignableFrom(IShare.class)) {
            throw new UnsupportedOperationException(
                    "This operation is only supported for IShares. This CachedNode represents " + this.nodeType);
        }
        this.shareReleasePendingTimestamp = System.currentTimeMillis();
        this.shareReleasePending = pending;
    }

    @Override
    public Boolean hasChildren() {
        // Null means the children were never loaded. Unlike getChildren, this ignores expiry.
        return (children == null ? null : !children.isEmpty());
    }

    @Override
    public boolean isDescendant(ICachedNode potentialParent) {

        if (parent != null) {
            ICachedNode ancestor = this;

            // Walks up the ancestors comparing UUIDs. The node itself is never compared, so a node
            // is not its own descendant.
            do {
                ancestor = ancestor.getParent();
            } while ((ancestor != null) && !ancestor.getNode().getUuid().equals(potentialParent.getNode().getUuid()));

            return ancestor != null;
        } else
            return false;
    }

    public boolean isFolder() {
        return (nodeType != null) && (IFolder.class.isAssignableFrom(nodeType));
    }

    /**
     * Checks, if <code>timestamp</code> is expired. A timestamp is expired, if the difference between now and
     * <code>timestamp</code> is greater than ttl.
     * 
     * @param timestamp Timestamp
     * @param ttl TTL in ms
     * @return True, if the timestamp is expired, false otherwise
     */
    private boolean isExpired(long timestamp, int ttl) {
        // A ttl of 0 means the value never expires. Otherwise a timestamp still at 0 counts as
        // expired.
        if (ttl == 0)
            return false;
        return System.currentTimeMillis() - timestamp > ttl;
    }

    @Override
    public void setShareAllowsInvitingUsers(Boolean allowed) {
        if ((nodeType != null) && !nodeType.isAssignableFrom(IShare.class)) {
            throw new UnsupportedOperationException(
                    "This operation is only supported for IShares. This CachedNode represents " + this.nodeType);
        }
        this.shareAllowsInvitingUsersTimestamp = System.currentTimeMillis();
        this.shareAllowsInvitingUsers = allowed;
    }

    @Override
    public String toString() {
        return "[" + node + " / " + node + "] (children: " + (children == null ? "none" : children) + ")";
    }

}
