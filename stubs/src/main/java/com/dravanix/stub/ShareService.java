// Stands in for the product's server (not part of this project): IShareService, shares, nodes and memberships.
package com.dravanix.stub;

import com.dravanix.dto.FileNodeDTO;
import com.dravanix.dto.FolderDTO;
import com.dravanix.dto.NodeDTO;
import com.dravanix.dto.ShareDTO;
import com.dravanix.dto.UserDTO;
import com.dravanix.exception.InviteUserToShareException;
import com.dravanix.exception.LicensedNumberOfSharesExceededException;
import com.dravanix.exception.ReadShareMembersException;
import com.dravanix.exception.RegistrationException;
import com.dravanix.exception.ShareMembershipDeleteException;
import com.dravanix.exception.ShareNameAlreadyExistsException;
import com.dravanix.exception.ShareNameIsReservedException;
import com.dravanix.exception.ShareNameNotAllowedException;
import com.dravanix.model.IDeliveryShare;
import com.dravanix.model.IFolder;
import com.dravanix.model.INode;
import com.dravanix.model.IShare;
import com.dravanix.model.IShareMember;
import com.dravanix.model.IShareMembership;
import com.dravanix.stub.Store.Membership;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;

/** A member reads a share's nodes; he writes them unless the share is read-only for members and he is not the owner. */
@RequiredArgsConstructor
public class ShareService {

	final Store store;

	// ---- browsing

	/** The user's shares (datarooms and his home share), no delivery shares. */
	public List<IShare> findAllSharesByLoggedInUser() {
		return store.memberships.values().stream().filter(m -> m.getUserUuid().equals(store.myUuid())).map(m -> store.nodes.get(m.getShareUuid()))
				.filter(s -> !(s instanceof IDeliveryShare)).map(s -> (IShare) view(s, false)).collect(Collectors.toCollection(ArrayList::new));
	}

	public IShare findHomeShareOfLoggedInUser() {
		return (IShare) view(store.nodes.get(store.me().getHomeShareUuid()), false);
	}

	public List<INode> findChildren(String folderUuid) {
		return findChildren(folderUuid, false);
	}

	/** The callers send the client flag "load folder metadata" as the second argument. */
	public List<INode> findChildren(String folderUuid, boolean loadFolderMetadata) {
		store.readable(folderUuid);
		return store.children(folderUuid).stream().map(n -> (INode) view(n, loadFolderMetadata)).collect(Collectors.toCollection(ArrayList::new));
	}

	public INode loadNode(String nodeUuid) {
		return loadNode(nodeUuid, false);
	}

	/** null when the node is gone or not readable; the second argument is the "load folder metadata" flag. */
	public INode loadNode(String nodeUuid, boolean loadFolderMetadata) {
		return store.readableShareOf(nodeUuid) != null ? view(store.nodes.get(nodeUuid), loadFolderMetadata) : null;
	}

	public IFolder findFolderByUuid(String folderUuid) {
		return store.nodes.get(folderUuid) instanceof FolderDTO && store.readableShareOf(folderUuid) != null ? (IFolder) view(store.nodes.get(folderUuid), false)
				: null;
	}

	public IShare findShareByFolder(String folderUuid) {
		return findShareByNode(folderUuid);
	}

	public IShare findShareByNode(String nodeUuid) {
		ShareDTO share = store.readableShareOf(nodeUuid);
		return share == null ? null : (IShare) view(share, false);
	}

	/** The callers send a user uuid: whether that user holds an access descriptor for each node. */
	public Map<String, Boolean> hasUserAccessToNodes(List<String> nodeUuids, String userUuid) {
		Map<String, Boolean> result = new HashMap<>();
		nodeUuids.forEach(uuid -> result.put(uuid, store.hasDescriptor(uuid, userUuid)));
		return result;
	}

	// ---- creating, renaming, deleting

	/** The callers send a share name: whether the user already sees a share of that name, ignoring case. */
	public Boolean isShareExists(String shareName) {
		return findAllSharesByLoggedInUser().stream().anyMatch(s -> s.getName().equalsIgnoreCase(shareName.trim()));
	}

	public Boolean isShareNameReserved(String name) {
		return Arrays.stream(store.settings.getProperty("reserved.share.names", "").split(",")).anyMatch(r -> r.trim().equalsIgnoreCase(name.trim()));
	}

	public void checkLicensedAmountOfSharesReached() throws LicensedNumberOfSharesExceededException {
		throw licenceExceeded();
	}

	/** Only new datarooms arrive here, and none is licensed: the stand-in holds no licence. */
	public IShare saveShare(IShare share) throws ShareNameAlreadyExistsException, ShareNameIsReservedException, ShareNameNotAllowedException,
			LicensedNumberOfSharesExceededException {
		String name = share.getName();
		if (name == null || name.isBlank()) {
			throw new ShareNameNotAllowedException("A share needs a name");
		}
		if (isShareExists(name)) {
			throw new ShareNameAlreadyExistsException(name);
		}
		if (isShareNameReserved(name)) {
			throw new ShareNameIsReservedException(name);
		}
		throw licenceExceeded();
	}

	private static LicensedNumberOfSharesExceededException licenceExceeded() {
		return new LicensedNumberOfSharesExceededException("The licensed number of datarooms is reached: the stand-in server holds no licence");
	}

	public INode insertNode(INode node, IFolder targetFolder) throws RegistrationException {
		return insertNode(node, targetFolder.getUuid());
	}

	/** Takes a client-built folder or file node; a file keeps client path, length and last change as sent. */
	public INode insertNode(INode node, String targetFolderUuid) throws RegistrationException {
		if (!(store.nodes.get(targetFolderUuid) instanceof FolderDTO)) {
			throw new RegistrationException("No target folder " + targetFolderUuid);
		}
		writable(targetFolderUuid);
		NodeDTO inserted = (NodeDTO) node;
		inserted.setState(0);
		if (inserted instanceof FileNodeDTO file) {
			file.setCreatedDate(System.currentTimeMillis());
			file.setBlocksPerSegment(Integer.parseInt(store.settings.getProperty("blocks.per.segment", "1024")));
			file.setBytesCommitted(0);
		}
		return view(store.addNode(inserted, targetFolderUuid), false);
	}

	/** The callers send (name, folder uuid). */
	public boolean isNodeExists(String name, String folderUuid) {
		store.readable(folderUuid);
		return store.children(folderUuid).stream().anyMatch(n -> n.getName().equals(name));
	}

	/** Renames only: callers send stale copies, so nothing else is taken over. */
	public INode saveNode(INode node) {
		NodeDTO stored = store.nodes.get(node.getUuid());
		if (stored == null) {
			throw new IllegalArgumentException("Unknown node " + node.getUuid());
		}
		if (!stored.getName().equals(node.getName())) {
			ShareDTO share = writable(stored.getUuid());
			if (stored == share && !isOwner(share)) {
				throw Store.denied("only the owner renames share " + share.getName());
			}
			stored.setName(node.getName());
		}
		return view(stored, false);
	}

	/** Deletes a node with its subtree; given a share, deletes the share (owner only, never a permanent one). */
	public void deleteNode(INode node) {
		NodeDTO stored = store.nodes.get(node.getUuid());
		if (stored == null) {
			return;
		}
		ShareDTO share = writable(stored.getUuid());
		if (stored == share && (!isOwner(share) || share.isPermanent())) {
			throw Store.denied("share " + share.getName() + " cannot be deleted");
		}
		store.deleteNode(stored.getUuid());
	}

	// ---- copying and moving inside the server

	public void copyNodeToInternalTarget(INode source, IFolder target) throws RegistrationException {
		copyNodeToInternalTarget(source, target, null);
	}

	/** A deep copy under the given name (null keeps the name), with the files' bytes and access descriptors. */
	public void copyNodeToInternalTarget(INode source, IFolder target, String targetName) throws RegistrationException {
		checkTransfer(source, target, false);
		store.copyNode(source.getUuid(), target.getUuid(), targetName, true);
	}

	public void copyAndOverwriteNodeToInternalTarget(INode source, IFolder target) throws RegistrationException {
		checkTransfer(source, target, false);
		removeNamesake(source, target);
		store.copyNode(source.getUuid(), target.getUuid(), null, true);
	}

	public void moveNode(INode source, IFolder target) {
		checkTransfer(source, target, true);
		store.nodes.get(source.getUuid()).setParentUuid(target.getUuid());
	}

	public void moveAndOverwriteNode(INode source, IFolder target) {
		checkTransfer(source, target, true);
		removeNamesake(source, target);
		store.nodes.get(source.getUuid()).setParentUuid(target.getUuid());
	}

	private void checkTransfer(INode source, IFolder target, boolean move) {
		NodeDTO stored = store.nodes.get(source.getUuid());
		if (stored == null || stored.getParentUuid() == null || !(store.nodes.get(target.getUuid()) instanceof FolderDTO)
				|| (move && store.isInside(target.getUuid(), stored.getUuid()))) {
			throw new IllegalArgumentException("Cannot " + (move ? "move " : "copy ") + source.getName() + " to " + target.getName());
		}
		if (move) {
			writable(stored.getUuid());
		} else {
			store.readable(stored.getUuid());
		}
		writable(target.getUuid());
	}

	/** Deletes the target's child that has the source's name, unless it is the source itself. */
	private void removeNamesake(INode source, IFolder target) {
		String name = store.nodes.get(source.getUuid()).getName();
		store.children(target.getUuid()).stream().filter(n -> n.getName().equals(name) && !n.getUuid().equals(source.getUuid()))
				.forEach(n -> store.deleteNode(n.getUuid()));
	}

	// ---- members

	/** Unknown addresses become new users; at level >= 20 new members stay pending until they are granted the keys. */
	public List<IShareMembership> inviteUserToShare(String shareUuid, List<String> mailAddresses) throws InviteUserToShareException {
		ShareDTO share = store.nodes.get(shareUuid) instanceof ShareDTO s ? s : null;
		if (!allowsInviting(share)) {
			throw new InviteUserToShareException("You may not invite users to share " + shareUuid);
		}
		List<IShareMembership> added = new ArrayList<>();
		for (String address : mailAddresses) {
			String userUuid = store.findOrCreateAccount(address.trim()).getUser().getUuid();
			if (store.membership(shareUuid, userUuid) == null) {
				added.add(store.toDto(store.addMembership(shareUuid, userUuid, false, share.getSecurityLevel() >= 20)));
			}
		}
		return added;
	}

	public List<IShareMembership> findShareMembershipsByShare(String shareUuid) throws ReadShareMembersException {
		return members(shareUuid).stream().map(store::toDto).collect(Collectors.toCollection(ArrayList::new));
	}

	/** The members (owner included) as recipients. */
	public List<IShareMember> findShareMembersByShare(String shareUuid) throws ReadShareMembersException {
		return members(shareUuid).stream().map(m -> store.member(m.getUserUuid())).collect(Collectors.toCollection(ArrayList::new));
	}

	private List<Membership> members(String shareUuid) throws ReadShareMembersException {
		if (!(store.nodes.get(shareUuid) instanceof ShareDTO) || store.membership(shareUuid, store.myUuid()) == null) {
			throw new ReadShareMembersException("You are no member of share " + shareUuid);
		}
		return store.membershipsOf(shareUuid);
	}

	public void removeMembersFromShare(String shareUuid, List<String> userUuids) throws ShareMembershipDeleteException {
		if (!allowsInviting(store.nodes.get(shareUuid) instanceof ShareDTO s ? s : null)
				|| userUuids.stream().map(u -> store.membership(shareUuid, u)).anyMatch(m -> m != null && m.isOwner())) {
			throw new ShareMembershipDeleteException("You may not remove these members from share " + shareUuid);
		}
		userUuids.forEach(u -> leave(shareUuid, u));
	}

	public void removeLoggedInUserFromShare(String shareUuid) throws ShareMembershipDeleteException {
		Membership mine = store.membership(shareUuid, store.myUuid());
		if (mine == null || mine.isOwner()) {
			throw new ShareMembershipDeleteException("The owner cannot leave share " + shareUuid);
		}
		leave(shareUuid, store.myUuid());
	}

	/** Ends the membership and drops the user's access descriptors for the share's files. */
	private void leave(String shareUuid, String userUuid) {
		Membership m = store.membership(shareUuid, userUuid);
		if (m != null) {
			store.memberships.remove(m.getUuid());
			Set<String> nodeUuids = store.subtree(shareUuid).stream().map(NodeDTO::getUuid).collect(Collectors.toSet());
			store.descriptors.values().removeIf(d -> d.getUserUuid().equals(userUuid) && nodeUuids.contains(d.getAccessibleUuid()));
		}
	}

	public IShare setAndSaveReadonlyForMembersOnShare(IShare share, boolean readonly) {
		ShareDTO stored = owned(share.getUuid());
		stored.setReadonlyForMembers(readonly);
		return (IShare) view(stored, false);
	}

	public IShare setAndSaveOnlyOwnerInvitesOnShare(IShare share, boolean onlyOwnerInvites) {
		ShareDTO stored = owned(share.getUuid());
		stored.setOnlyOwnerInvites(onlyOwnerInvites);
		return (IShare) view(stored, false);
	}

	public Boolean shareAllowsInvitingUsers(IShare share) {
		return allowsInviting(store.nodes.get(share.getUuid()) instanceof ShareDTO s ? s : null);
	}

	private boolean allowsInviting(ShareDTO share) {
		Membership mine = share == null ? null : store.membership(share.getUuid(), store.myUuid());
		return mine != null && store.me().getUser().isMemberOfRole("ROLE_SHARES_CAN_INVITE") && (mine.isOwner() || !share.isOnlyOwnerInvites());
	}

	// ---- pending access (level >= 20)

	public void commitGrantedAccessToShareMembership(String shareMembershipUuid) {
		Membership m = store.memberships.get(shareMembershipUuid);
		if (m != null && m.isPending()) {
			m.setPending(false);
			m.setStateChangedTimestamp(System.currentTimeMillis());
		}
	}

	public IShare findShareByShareMembershipUuid(String shareMembershipUuid) {
		Membership m = store.memberships.get(shareMembershipUuid);
		return m == null ? null : findShareByNode(m.getShareUuid());
	}

	/** Pending memberships whose member now has a public key, in shares where the user himself holds the keys. */
	public List<IShareMembership> findRedistributablePendingE2EShareMemberships() {
		UserDTO me = store.me().getUser();
		return store.memberships.values().stream().filter(m -> m.isPending() && store.user(m.getUserUuid()).getPublicKey() != null).filter(m -> {
			Membership mine = store.membership(m.getShareUuid(), me.getUuid());
			return me.getPublicKey() != null && mine != null && !mine.isPending();
		}).map(store::toDto).collect(Collectors.toCollection(ArrayList::new));
	}

	public boolean hasSharePendingAccessDescriptors(String shareUuid) {
		return store.membershipsOf(shareUuid).stream().anyMatch(Membership::isPending);
	}

	public boolean isShareRedistributionRequiredForLoggedInUser(String shareUuid) {
		return isShareRedistributionRequiredForUser(shareUuid, store.myUuid());
	}

	public boolean isShareRedistributionRequiredForUser(String shareUuid, String userUuid) {
		Membership m = store.membership(shareUuid, userUuid);
		return m != null && m.isPending();
	}

	// ---- helpers

	/** The node as the client gets it: a share with its owner; a folder with size and last change when asked. */
	NodeDTO view(NodeDTO node, boolean loadFolderMetadata) {
		if (node instanceof ShareDTO share) {
			store.membershipsOf(share.getUuid()).stream().filter(Membership::isOwner).findFirst().ifPresent(m -> share.setOwner(store.toDto(m)));
		}
		if (loadFolderMetadata && node instanceof FolderDTO folder) {
			List<FileNodeDTO> files = store.files(folder.getUuid());
			folder.setCurrentTotalSize(files.stream().mapToLong(FileNodeDTO::getContentLength).sum());
			folder.setCurrentLastModified(files.stream().mapToLong(FileNodeDTO::getLastModified).max().orElse(0));
		}
		return node;
	}

	/** The share of a node the user may change. */
	private ShareDTO writable(String nodeUuid) {
		ShareDTO share = store.readable(nodeUuid);
		if (share.isReadonlyForMembers() && !isOwner(share)) {
			throw Store.denied("share " + share.getName() + " is read-only for members");
		}
		return share;
	}

	private ShareDTO owned(String shareUuid) {
		ShareDTO share = store.readable(shareUuid);
		if (!share.getUuid().equals(shareUuid) || !isOwner(share)) {
			throw Store.denied("only the owner changes share " + share.getName());
		}
		return share;
	}

	private boolean isOwner(ShareDTO share) {
		return store.membership(share.getUuid(), store.myUuid()).isOwner();
	}
}
