package com.dravanix.client.swing.dnd;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dravanix.client.ClientContextImpl;
import com.dravanix.client.IClientContext;
import com.dravanix.client.cache.IServiceWrapper;
import com.dravanix.client.swing.handler.UIActionHandler;
import com.dravanix.client.swing.share.ShareContainer;
import com.dravanix.client.swing.share.ShareUI;
import com.dravanix.dto.FolderDTO;
import com.dravanix.model.IFolder;
import com.dravanix.model.INode;
import com.dravanix.model.IShare;
import com.dravanix.service.IShareService;
import com.dravanix.testsupport.StandIn;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Copy, cut and paste inside a share, as the paste hands them to the ServiceWrapper, and the rules the paste checks first. */
class ShareCopyPasteTest {

	@TempDir
	Path tmp;

	@Test
	void copyCutAndPasteInsideAShare() throws Exception {
		IClientContext ctx = StandIn.loginNewUser();
		IServiceWrapper sw = StandIn.wrapper(ctx);
		IShare home = StandIn.home(ctx);
		IFolder a = (IFolder) sw.insertNode(new FolderDTO("A", null), home);
		IFolder b = (IFolder) sw.insertNode(new FolderDTO("B", null), home);
		INode f = StandIn.upload(ctx, a, 0, tmp, "f.txt");

		// paste of a copy: no namesake in B, so TransferHelper queues it under its own name
		assertFalse(sw.nodeExists("f.txt", b.getUuid()));
		sw.copyNode(f, b, "f.txt");
		assertEquals(List.of("f.txt"), names(sw.findChildren(b)));
		// pasted again: the name exists, and the answer "overwrite" replaces the namesake
		assertTrue(sw.nodeExists("f.txt", b.getUuid()));
		sw.copyAndOverwriteNode(f, b);
		assertEquals(List.of("f.txt"), names(sw.findChildren(b)));
		// cut A/f.txt, paste it into B over its namesake
		sw.moveAndOverwriteNode(f, b);
		assertEquals(List.of(), sw.findChildren(a));
		assertEquals(List.of(f.getUuid()), sw.findChildren(b).stream().map(INode::getUuid).toList());
		// cut folder B, paste it into A
		sw.moveNode(b, a);
		assertEquals(List.of("A"), names(sw.findChildren(home)));
		assertEquals(List.of("B"), names(sw.findChildren(a)));
	}

	@Test
	void pasteStaysInsideOneShareAndOutOfTheCopiedFolder() throws Exception {
		ClientContextImpl ctx = (ClientContextImpl) StandIn.loginNewUser();
		IClientContext other = StandIn.loginNewUser();
		ShareUI ui = StandIn.shareUI(ctx);
		IServiceWrapper sw = ui.getService();
		IShare home = StandIn.home(ctx);
		ShareContainer container = new ShareContainer(ui, home, ctx);
		UIActionHandler handler = new UIActionHandler(container);
		IFolder a = (IFolder) sw.insertNode(new FolderDTO("A", null), home);
		IFolder inA = (IFolder) sw.insertNode(new FolderDTO("inA", null), a);
		// a folder of another share the user is a member of
		IShareService otherSs = other.getServiceInstance(IShareService.class);
		IShare otherHome = otherSs.findHomeShareOfLoggedInUser();
		INode x = otherSs.insertNode(new FolderDTO("X", null), otherHome);
		otherSs.inviteUserToShare(otherHome.getUuid(), List.of(ctx.getUser().getEmail()));
		sw.refreshShareCache();
		sw.findChildren(sw.getNodeByUuid(otherHome.getUuid()));

		assertFalse(paste(container, handler, a, inA), "a folder pasted into itself");
		assertFalse(paste(container, handler, x, a), "a node of another share");
		assertTrue(paste(container, handler, inA, home));
	}

	private static boolean paste(ShareContainer container, UIActionHandler handler, INode node, IFolder target) throws Exception {
		return TransferHelper.importNodeListFlavorData(container, handler, new TransferableShareTreeNode(List.of(node)), target);
	}

	private static List<String> names(List<INode> nodes) {
		return nodes.stream().map(INode::getName).sorted().toList();
	}
}
