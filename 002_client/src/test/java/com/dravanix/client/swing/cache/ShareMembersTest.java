/*
 * Tests membership changes on an owner's home share, with separate logged-in contexts for owner
 * and member. One test shows that an invited member reaches encrypted content only after he has a
 * SecuPass and the owner runs redistribution. Another covers regranting access, the read-only and
 * owner-only-invite switches, and removal. The last shows that a member may leave while the owner
 * can neither leave nor be removed. Two helpers check the share and node access from the member's
 * side, through his own share service.
 */
package com.dravanix.client.swing.cache;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dravanix.client.IClientContext;
import com.dravanix.client.cache.IServiceWrapper;
import com.dravanix.client.swing.redistribution.RedistributionHandler;
import com.dravanix.client.swing.util.PermissionHelper;
import com.dravanix.dto.FolderDTO;
import com.dravanix.exception.ShareMembershipDeleteException;
import com.dravanix.model.INode;
import com.dravanix.model.IRecipient;
import com.dravanix.model.IShare;
import com.dravanix.service.IShareService;
import com.dravanix.service.transfer.http.IHttpDownloadProcess;
import com.dravanix.testsupport.StandIn;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.security.access.AccessDeniedException;

/** The members of a share (the user's level-20 home share) as the members dialog changes them. */
class ShareMembersTest {

	/**
	 * A fresh temporary folder for each test, used for uploads and download targets.
	 */
	@TempDir
	Path tmp;

	@Test
	void invitedMemberWaitsForHisSecuPassThenGetsAccess() throws Exception {
		IClientContext owner = StandIn.loginNewUser();
		StandIn.secuPass(owner, "owner-secupass");
		IServiceWrapper sw = StandIn.wrapper(owner);
		IShare home = StandIn.home(owner);
		INode f = StandIn.upload(owner, home, 20, tmp, "f.txt");
		IClientContext member = StandIn.loginNewUser();
		String memberUuid = member.getUser().getUuid();

		// One entry comes back for the one address invited.
		assertEquals(1, sw.inviteUserToShare(home, List.of(member.getUser().getAddress())).size());
		// Right after the invitation, before the member has a SecuPass, the share still needs
		// redistribution for him.
		assertTrue(sw.isShareRedistributionRequiredForUser(home.getUuid(), memberUuid), "pending without SecuPass");
		assertFalse(hasAccess(member, f));

		StandIn.secuPass(member, "member-secupass");
		// as the members dialog does after an invitation
		RedistributionHandler redistribution = new RedistributionHandler(owner);
		// The handler runs on the owner's context, and it must find work now that the member has a
		// key.
		assertTrue(redistribution.isRedistributionRequired());
		assertTrue(redistribution.redistribute());
		// After redistribution the pending flag is cleared, and the member's own download must
		// yield the uploaded content.
		assertFalse(sw.isShareRedistributionRequiredForUser(home.getUuid(), memberUuid));
		Path target = Files.createDirectories(tmp.resolve("member"));
		member.getServiceInstance(IHttpDownloadProcess.class).downloadNodes(Set.of(f), target);
		assertEquals("content of f.txt", Files.readString(target.resolve("f.txt")));
	}

	@Test
	void ownerRegrantsSwitchesAndRemoves() throws Exception {
		IClientContext owner = StandIn.loginNewUser();
		StandIn.secuPass(owner, "owner-secupass");
		IServiceWrapper sw = StandIn.wrapper(owner);
		IShare home = StandIn.home(owner);
		IClientContext member = StandIn.loginNewUser();
		sw.inviteUserToShare(home, List.of(member.getUser().getAddress()));
		// uploaded while the member had no key, so nothing was granted to him
		INode g = StandIn.upload(owner, home, 20, tmp, "g.txt");
		StandIn.secuPass(member, "member-secupass");
		assertFalse(hasAccess(member, g));
		// The one membership that is not the owner's gives the member as a recipient, which is
		// what the regrant call takes.
		IRecipient memberAsRecipient = sw.findShareMembershipsByShare(home.getUuid()).stream().filter(m -> !m.isOwner()).findFirst().orElseThrow()
				.getShareMember();
		// Regranting gives the member access to the node uploaded before he had a key.
		sw.regrantAccessToUsers(home, List.of(memberAsRecipient));
		assertTrue(hasAccess(member, g));

		PermissionHelper memberRights = new PermissionHelper(member);
		// Each check reloads the share as the member sees it, so the flags the owner just saved
		// are included.
		assertTrue(memberRights.isShareWriteable(seenBy(member, home)));
		sw.setAndSaveReadonlyForMembersOnShare(home, true);
		assertFalse(memberRights.isShareWriteable(seenBy(member, home)));
		// Read-only applies to members only; the owner can still write.
		assertTrue(new PermissionHelper(owner).isShareWriteable(home));
		// The server itself rejects the member's insert, not only the client's permission check.
		assertThrows(AccessDeniedException.class, () -> member.getServiceInstance(IShareService.class).insertNode(new FolderDTO("M", null), seenBy(member, home)));

		assertTrue(memberRights.canInviteMembers(seenBy(member, home)));
		sw.setAndSaveOnlyOwnerInvitesOnShare(home, true);
		assertFalse(memberRights.canInviteMembers(seenBy(member, home)));
		// A service wrapper built on the member's context agrees with the permission helper.
		assertFalse(new ServiceWrapper(member, member.getServiceInstance(IShareService.class), false).shareAllowsInvitingUsers(seenBy(member, home)));

		sw.removeMembersFromShare(home.getUuid(), List.of(member.getUser().getUuid()));
		// After removal the share is gone from his list, and his access to the node is gone too.
		assertEquals(null, seenBy(member, home));
		assertFalse(hasAccess(member, g));
	}

	@Test
	void memberLeavesTheShareItsOwnerCannot() throws Exception {
		IClientContext owner = StandIn.loginNewUser();
		IServiceWrapper sw = StandIn.wrapper(owner);
		IShare home = StandIn.home(owner);
		String name = StandIn.newUser();
		sw.inviteUserToShare(home, List.of(name + "@example.com"));
		IClientContext member = StandIn.login(name, name);
		IServiceWrapper msw = StandIn.wrapper(member);
		IShare seen = msw.findAllSharesByLoggedInUser().stream().filter(s -> s.getUuid().equals(home.getUuid())).findFirst().orElseThrow();

		// The owner may not leave his own share: both his leaving and a member's attempt to remove
		// him throw.
		assertFalse(new PermissionHelper(owner).canLeaveDataroom(home));
		assertTrue(new PermissionHelper(member).canLeaveDataroom(seen));
		assertThrows(ShareMembershipDeleteException.class, () -> sw.removeLoggedInUserFromShare(home.getUuid()));
		assertThrows(ShareMembershipDeleteException.class, () -> msw.removeMembersFromShare(home.getUuid(), List.of(owner.getUser().getUuid())));

		// "Leave data room" (UIActionHandler.removeLoggedInUserFromSelectedShare)
		msw.removeLoggedInUserFromShare(seen.getUuid());
		// The share is also dropped from the member's cache, as the UI handler does after leaving;
		// the list read next must not contain it.
		msw.removeElementFromCache(seen);
		assertFalse(msw.findAllSharesByLoggedInUser().stream().anyMatch(s -> s.getUuid().equals(home.getUuid())));
		// Only the owner's membership is left.
		assertEquals(1, sw.findShareMembershipsByShare(home.getUuid()).size());
	}

	/** The share as the member's client loads it, or null when he is no member. */
	private static IShare seenBy(IClientContext member, IShare share) {
		// Matches by uuid in the member's own list, since his copy of the share is a different
		// object from the owner's.
		return member.getServiceInstance(IShareService.class).findAllSharesByLoggedInUser().stream().filter(s -> s.getUuid().equals(share.getUuid()))
				.findFirst().orElse(null);
	}

	/**
	 * Asks the server, through the member's context, whether his user may access the node; the map
	 * is keyed by node uuid, and a missing entry would throw when the null Boolean is unboxed.
	 */
	private static boolean hasAccess(IClientContext member, INode node) {
		String uuid = member.getUser().getUuid();
		return member.getServiceInstance(IShareService.class).hasUserAccessToNodes(List.of(node.getUuid()), uuid).get(node.getUuid());
	}
}
