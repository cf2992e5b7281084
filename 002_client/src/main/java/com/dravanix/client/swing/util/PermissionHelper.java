package com.dravanix.client.swing.util;

import com.dravanix.client.IClientContext;
import com.dravanix.client.Messages;
import com.dravanix.client.event.IClientEventPublisher;
import com.dravanix.client.event.impl.ClientEventRefreshViews;
import com.dravanix.client.swing.dialog.generic.DialogFactory;
import com.dravanix.client.swing.share.ShareUI;
import com.dravanix.client.swing.share.model.BaseNodeWrapper;
import com.dravanix.dto.UserDTO;
import com.dravanix.model.IFileNode;
import com.dravanix.model.IFolder;
import com.dravanix.model.INode;
import com.dravanix.model.IShare;
import com.dravanix.model.IShareMember;
import com.dravanix.model.IUser;
import com.dravanix.model.transfer.IUploadTicket;
import com.dravanix.service.IShareService;
import com.dravanix.service.IUploadService;
import com.dravanix.util.SecurityUtil;

import java.io.Serializable;
import java.util.List;

/**
 * Provide methods to check user rights / permissions
 */
public class PermissionHelper implements Serializable {

	/**
	 * the context instance.
	 */
	private final IClientContext context;

	/**
	 * Every method dereferences the context, so it must not be null.
	 */
	public PermissionHelper(IClientContext context) {
		this.context = context;
	}

	/**
	 * can the user create shares?
	 * 
	 * @return TRUE if the user can create shares. FALSE in the user the user can
	 *         not create shares
	 */
	public boolean canCreateShare() {
		final IUser user = this.context.getUser();
		// isMemberOfRole is only reached for users that are not guests.
		return !SecurityUtil.isGuestUser(user) && user.isMemberOfRole("ROLE_SHARES_CAN_CREATE");
	}

	/**
	 * check, if all given dataroom objects can be deleted
	 * 
	 * @param list the list of shares, nodes and filenodes
	 * @return true, if every share, file node and folder in the list can be
	 *         deleted
	 */
	public boolean canDeleteAllNodes(List<INode> list) {

		// A null or empty list gives true. Nodes that are neither shares, file nodes nor folders
		// are skipped and never block deletion.
		if(list == null) {
			// you can always delete something that is null.
			return true;
		}

		// now go through the list and ask for permissions...
		for(INode share : list) {
			// The order of these checks decides which rule applies to an object that implements
			// several of these interfaces.
			if(share instanceof IShare) {
				IShare s = (IShare)share;
				if(!this.canDeleteShare(s)) {
					return false;
				}
			} else if(share instanceof IFileNode) {
				IFileNode fn = (IFileNode)share;
				if(!this.canDeleteFileNode(fn)) {
					return false;
				}
			} else if(share instanceof IFolder) {
				IFolder folder = (IFolder)share;
				if(!this.canDeleteFolder(folder)) {
					return false;
				}
			}
		}

		// all tests passed
		return true;
	}

	/**
	 * check whether the logged in user can delete that file node
	 * 
	 * @param n
	 *          the file node
	 * @return true or false, regarding to whether the given filenode can be
	 *         deleted or not.
	 */
	public boolean canDeleteFileNode(IFileNode n) {

		final IShareService shareService = this.context.getServiceInstance(IShareService.class);
		final IUploadService uploadService = this.context.getServiceInstance(IUploadService.class);

		// find the dataroom the filenode is in
		final IShare dataroom = shareService.findShareByNode(n.getUuid());

		// can write to the dataroom
		final boolean canWriteDR = this.isShareWriteable(dataroom);
		// isShareWriteable has already run with a null dataroom at this point, so an error dialog
		// and a refresh event were issued before this returns false.
		if(dataroom == null) {
			return false;
		}

		// file node state:
		final int state = n.getState();

		// comparison to node owner
		// is the dataroom owner the logged in user?
		IUser loggedInUser = this.context.getUser();
		final String logUuid = loggedInUser.getUuid();
		// The dataroom's owner and its share member must not be null.
		final String ownerUuid = dataroom.getOwner().getShareMember().getUuid();

		final boolean isShareOwner = ownerUuid.equals(logUuid);

		// check the same of the owner of the file.
		boolean isNodeOwner = false;
		// A missing ticket or sender leaves isNodeOwner false.
		final IUploadTicket ticket = uploadService.findUploadTicketByFileNodeUuid(n.getUuid());
		if(ticket != null && ticket.getSender() != null) {
			isNodeOwner = logUuid.equals(ticket.getSender().getUuid());
		}

		if(canWriteDR) {
			// State 3 is deletable by anyone who can write. States below 3 need the share owner or
			// the uploader, and states above 3 are never deletable.
			if(state == 3) {
				// a file in this state can always be deleted.
				return true;

			} else if(state < 3) {
				// you can delete all files, either you are the uploader or you are the
				// owner of the dataroom
				return isShareOwner || isNodeOwner;
			}
		}

		// nope. Can not write / delete there.
		return false;
	}

	/**
	 * check whether the logged in user can delete that folder
	 * 
	 * @param folder
	 *          the folder
	 * @return true or false, regarding to whether the dataroom of the folder is
	 *         writeable
	 */
	public boolean canDeleteFolder(IFolder folder) {

		final IShareService shareService = this.context.getServiceInstance(IShareService.class);

		// find the dataroom the folder is in
		final IShare dataroom = shareService.findShareByNode(folder.getUuid());

		// A folder depends only on the write permission of its dataroom. A null dataroom also
		// triggers the dialog in isShareWriteable.
		return this.isShareWriteable(dataroom);
	}

	/**
	 * check whether the logged in user can delete that share
	 * 
	 * @param s
	 *          the share
	 * @return true or false, regarding to whether the share can be deleted
	 */
	public boolean canDeleteShare(IShare s) {

		// Permanent shares are refused before any role check.
		if(s.isPermanent()) {
			// share is permanent, can not delete it...
			return false;
		}

		// is the dataroom owner the logged in user?
		final UserDTO loggedInUser = this.context.getUser();

		// abort if user is not in group
		if(!this.canDeleteShare()) {
			return false;
		}
		// only the owner can delete the share
		return this.isUserOwnerOfShare(loggedInUser, s);
	}

	/**
	 * check whether a user(specified in the client context) can delete shares.
	 * 
	 * @return true or false, regarding the deleting of shares
	 */
	public boolean canDeleteShare() {

		// abort on guest user.
		final UserDTO loggedInUser = this.context.getUser();

		// check for the user authority in group which can create shares and can
		// write here.
		// if this group does not contain that, return false...
		return !SecurityUtil.isGuestUser(loggedInUser)
				&& loggedInUser.isMemberOfRole("ROLE_SHARES_CAN_CREATE")
				&& loggedInUser.isMemberOfRole("ROLE_SHARES_CAN_WRITE");
	}

	/**
	 * Check whether a user can invite other users into the share
	 * 
	 * @param share
	 *          the share, which should check for an invite
	 * @return true or false, whether the user can invite members to that share or
	 *         not
	 */
	public boolean canInviteMembers(IShare share) {

		// is the dataroom owner the logged in user?
		final UserDTO loggedInUser = this.context.getUser();

		// The invite role is checked first. If only the owner may invite, ownership is checked as
		// well.
		if(!this.canInviteMembers()) {
			return false;
		}

		// check whether the user can invite, or only exactly one user in the group:
		// the owner?
		if(share.isOnlyOwnerInvites()) {
			return this.isUserOwnerOfShare(loggedInUser, share);
		}

		return true;
	}

	/**
	 * check whether the logged in user can invite other user
	 * 
	 * @return can the loggedin user invite other user to datarooms
	 */
	public boolean canInviteMembers() {
		return this.context.getUser().isMemberOfRole("ROLE_SHARES_CAN_INVITE");
	}

	/**
	 * check, whether a user can leave a dataroom.
	 * 
	 * @param share
	 *          the dataroom, which should be left.
	 * @return true or false, regarding to the conditions that the user must not
	 *         be the owner of the dataroom and the dataroom must not be a
	 *         wrapper node.
	 */
	public boolean canLeaveDataroom(IShare share) {

		final UserDTO user = this.context.getUser();
		// Wrapper nodes can never be left, even by a user who does not own them.
		return !this.isUserOwnerOfShare(user, share) && !(share instanceof BaseNodeWrapper);
	}

	/**
	 * Equivalent to being a non-guest user who holds ROLE_SHARES_CAN_INVITE.
	 */
	public boolean canListMembers() {
		final UserDTO user = this.context.getUser();
		boolean canList = !SecurityUtil.isGuestUser(user);
		if(canList && !user.isMemberOfRole("ROLE_SHARES_CAN_INVITE")) {
			return false;
		}
		return canList;
	}

	/**
	 * check whether the loggedin user can remove members from a share or not.
	 * 
	 * @param share
	 *          the share
	 * @return true or false, regarding to whether the user is allowed to remove
	 *         members or not
	 */
	public boolean canRemoveMembers(IShare share) {
		// the same test as inviting members...
		return this.canInviteMembers(share);
	}

	/**
	 * Check whether the current user can rename the shar
	 * 
	 * @param share
	 *          the share, where the current member lives
	 * @return true or false, regarding to whether the share can be renamed
	 */
	public boolean canRenameShare(IShare share) {

		// is the dataroom owner the logged in user?
		final IShareMember owner = share.getOwner().getShareMember();
		// is the dataroom owner uuid the uuid of the logged in user?
		final boolean isOwner = owner.getUuid().equals(this.context.getUser().getUuid());

		// only the owner can rename the share, and only if it is renameable.
		if(share.isRenameable() && isOwner) {
			// is the share witable?
			return this.isShareWriteable(share);
		}

		return false;
	}

	/**
	 * check, if all given dataroom objects can be renamed
	 * 
	 * @param list the list of shares, nodes and filenodes
	 * @return true, if every share can be renamed (canRenameShare) and every other node lies in a
	 *         writeable share
	 */
	public boolean canRenameAllNodes(List<INode> list) {
		final IShareService shareService = this.context.getServiceInstance(IShareService.class);
		// A null list gives true, as in canDeleteAllNodes.
		return list == null || list.stream().allMatch(node -> (node instanceof IShare) ? this.canRenameShare((IShare) node)
				: this.isShareWriteable(shareService.findShareByNode(node.getUuid())));
	}

	/**
	 * check whether the logged in user can write data in shares
	 * 
	 * @return true or false, regarding to the writing in shares
	 */
	public boolean canWriteInShares() {
		return this.context.getUser().isMemberOfRole("ROLE_SHARES_CAN_WRITE");
	}

	/**
	 * Whether the logged in user is the owner of the share
	 * 
	 * @param share
	 *          where the user should be owner of
	 * @return TRUE if the logged in user is the owner of the share
	 */
	public boolean isLoggedInUserOwnerOfShare(IShare share) {
		boolean isOwner = false;
		// A null share gives false without reading the user from the context.
		if(share != null) {
			isOwner = this.isUserOwnerOfShare(this.context.getUser(), share);
		}
		return isOwner;
	}

	/**
	 * can the given user write in the share?
	 * 
	 * @param share
	 *          the share, may be null if it no longer exists
	 * @return true, if the user can write into the share
	 */
	public boolean isShareWriteable(IShare share) {
		if(share == null) {
			// Each call with a null share shows an error dialog and publishes a refresh, so
			// callers that loop may trigger this several times.
			final IClientEventPublisher publ = this.context.getPublisher();

			// a dataroom not existing not enable to create new files...
			DialogFactory.errorMessage(Messages.MSG_FILE_NO_LONGER_EXISTS);
			// the views should be refreshed.
			publ.publish(new ClientEventRefreshViews(ShareUI.EVENT_SCOPE, false));

			return false;
		}
		// get the logged in user.
		final UserDTO loggedInUser = this.context.getUser();
		// The write role is required of everyone, the share owner included.
		if(!this.canWriteInShares()) {
			return false;
		}

		// if the share is readonly for members, only the owner of the
		// dataroom can manipulate files
		if(share.isReadonlyForMembers()) {
			// A read-only share is writable for its owner only.
			return this.isUserOwnerOfShare(loggedInUser, share);
		}

		return true;
	}

	/**
	 * Is the given user the owner of the share
	 * 
	 * @param user
	 *          the user
	 * @param share
	 *          the share
	 * @return TRUE if the given user is the owner of the share
	 */
	private boolean isUserOwnerOfShare(UserDTO user, IShare share) {
		final IShareMember owner = share.getOwner().getShareMember();
		// The user and the user's uuid must not be null, and the owner must have a share member.
		return user.getUuid().equals(owner.getUuid());
	}
}
