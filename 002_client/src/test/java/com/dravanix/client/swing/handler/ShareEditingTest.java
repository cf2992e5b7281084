package com.dravanix.client.swing.handler;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dravanix.client.ClientContextImpl;
import com.dravanix.client.Messages;
import com.dravanix.client.cache.IServiceWrapper;
import com.dravanix.client.swing.share.ShareContainer;
import com.dravanix.client.swing.share.ShareUI;
import com.dravanix.client.swing.util.PermissionHelper;
import com.dravanix.dto.FileNodeDTO;
import com.dravanix.dto.FolderDTO;
import com.dravanix.exception.LicensedNumberOfSharesExceededException;
import com.dravanix.model.IFolder;
import com.dravanix.model.INode;
import com.dravanix.model.IShare;
import com.dravanix.service.IShareService;
import com.dravanix.testsupport.StandIn;
import com.dravanix.util.ValidationUtil;

import java.io.File;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.security.access.AccessDeniedException;

/** Creating shares and folders, renaming and deleting through UIActionHandler and the shares tab's ServiceWrapper, as a new user in his home share. */
class ShareEditingTest {

	private ClientContextImpl ctx;
	private IServiceWrapper sw;
	private IShare home;
	private UIActionHandler actions;
	private PermissionHelper permissions;

	@BeforeEach
	void openSharesTab() throws Exception {
		ctx = (ClientContextImpl) StandIn.loginNewUser();
		ShareUI ui = StandIn.shareUI(ctx);
		sw = ui.getService();
		home = sw.findAllSharesByLoggedInUser().get(0);
		actions = new UIActionHandler(new ShareContainer(ui, home, ctx));
		permissions = new PermissionHelper(ctx);
	}

	/** The names on the server, below the folder. */
	private List<String> serverNames(INode folder) {
		return ctx.getServiceInstance(IShareService.class).findChildren(folder.getUuid()).stream().map(INode::getName).sorted().toList();
	}

	/** Creating a share: the dialog's checks (taken, reserved, forbidden characters), then the licence refusal of the stand-in. */
	@Test
	void createShareEndsAtLicence() {
		assertTrue(sw.isShareExists("HOME"));
		assertTrue(sw.isShareNameReserved("home"));
		assertTrue(ValidationUtil.dataroomContainsForbiddenChars("a/b"));
		assertFalse(ValidationUtil.dataroomContainsForbiddenChars("Projects"));
		assertTrue(permissions.canCreateShare());
		assertTrue(sw.isLicensedAmountOfSharesReached());
		assertThrows(LicensedNumberOfSharesExceededException.class, () -> sw.createShare("Projects"));
		assertEquals(List.of(home), sw.findAllSharesByLoggedInUser());
	}

	/** createFolder's steps (a free "New folder" name, insertNode, refresh); the second one is numbered. */
	@Test
	void createFolders() throws Exception {
		for (int i = 0; i < 2; i++) {
			sw.insertNode(new FolderDTO(actions.generateNodeName(home, Messages.NEW_FOLDER_DESC, "")), home);
			sw.refreshNodeAndChildren(home);
		}
		assertEquals(List.of("New folder", "New folder (2)"), serverNames(home));
		assertEquals(2, sw.findChildren(home).size());
	}

	/** The tree's and the table's rename (getValidNodeName, then saveNode) of a folder and a file. */
	@Test
	void renameFolderAndFile() throws Exception {
		INode folder = sw.insertNode(new FolderDTO("New folder"), home);
		INode file = sw.insertNode(new FileNodeDTO(new File("notes.txt"), "notes.txt"), home);
		for (String[] rename : new String[][] { { folder.getUuid(), "Reports" }, { file.getUuid(), "memo.txt" } }) {
			INode node = sw.getNodeByUuid(rename[0]);
			node.setName(actions.getValidNodeName(node, rename[1]));
			sw.saveNode(node);
		}
		assertEquals(List.of("Reports", "memo.txt"), serverNames(home));
	}

	/** Rename rules: a taken name is offered with a number, keeping the extension; the home share cannot be renamed. */
	@Test
	void renameRules() throws Exception {
		INode docs = sw.insertNode(new FolderDTO("Docs"), home);
		INode file = sw.insertNode(new FileNodeDTO(new File("a.txt"), "a.txt"), home);
		sw.insertNode(new FileNodeDTO(new File("b.txt"), "b.txt"), home);
		sw.refreshNodeAndChildren(home);
		assertTrue(actions.isUniqueNodeName(docs, "Docs"));
		assertFalse(actions.isUniqueNodeName(file, "b.txt"));
		assertEquals("b (2).txt", actions.generateNodeName(home, "b", "txt"));
		assertEquals("Docs (2)", actions.generateNodeName(home, "Docs", ""));
		assertFalse(permissions.canRenameShare(home));
	}

	/** removeElements' permission check and deleteNode, for a folder with its content and a file. */
	@Test
	void deleteNodes() throws Exception {
		IFolder docs = (IFolder) sw.insertNode(new FolderDTO("Docs"), home);
		INode sub = sw.insertNode(new FolderDTO("Sub"), docs);
		INode file = sw.insertNode(new FileNodeDTO(new File("notes.txt"), "notes.txt"), home);
		List<INode> selected = List.of(docs, file);
		assertTrue(permissions.canDeleteAllNodes(selected));
		for (INode node : selected) {
			sw.deleteNode(node);
		}
		assertTrue(serverNames(home).isEmpty());
		assertNull(sw.getNodeByUuid(sub.getUuid(), false));
	}

	/** The permanent home share is refused by the client's permission check and by the server. */
	@Test
	void permanentShareCannotBeDeleted() {
		assertTrue(home.isPermanent());
		assertFalse(permissions.canDeleteShare(home));
		assertFalse(permissions.canDeleteAllNodes(List.of(home)));
		assertThrows(AccessDeniedException.class, () -> sw.deleteShare(home));
		assertEquals(List.of(home), sw.findAllSharesByLoggedInUser());
	}
}
