package com.dravanix.client.swing.share;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dravanix.client.ClientContextImpl;
import com.dravanix.client.sync.workspace.IShareWorkspaceResolver;
import com.dravanix.config.manager.IConfigManager;
import com.dravanix.dto.FolderDTO;
import com.dravanix.model.IFolder;
import com.dravanix.model.INode;
import com.dravanix.model.IShare;
import com.dravanix.service.IShareService;
import com.dravanix.testsupport.StandIn;

import java.io.Serializable;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Opening a share file syncs only that file into the share's workspace and runs it from there
 * (UIActionHandler.runLocalFile); "Open locally" then finds its folder there (UIActionHandler.openSelectedFolderLocally).
 */
class OpenShareFileTest {

	/** The answer "do not ask again" to the question whether to download a file not yet synchronised. */
	private static final String DOWNLOAD_SILENTLY = "dravanix.client.share.sync.download.unsynched.files.silently";

	@TempDir
	Path tmp;

	/** A node asked for at start while the shares could not be shown (no share containers) is not selected, and nothing fails. */
	@Test
	void selectingANodeBeforeTheSharesAreShownDoesNothing() throws Exception {
		ClientContextImpl ctx = (ClientContextImpl) StandIn.loginNewUser();
		ShareUI ui = StandIn.shareUI(ctx);
		String home = ctx.getServiceInstance(IShareService.class).findHomeShareOfLoggedInUser().getUuid();
		assertDoesNotThrow(() -> ui.selectNode(home));
	}

	@Test
	void openingAFileSyncsItAloneAndItsFolderOpensLocally() throws Exception {
		ClientContextImpl ctx = (ClientContextImpl) StandIn.loginNewUser();
		StandIn.secuPass(ctx, "open-secupass");
		IShareService ss = ctx.getServiceInstance(IShareService.class);
		IShare home = ss.findHomeShareOfLoggedInUser();
		IFolder folder = (IFolder) ss.insertNode(new FolderDTO("F", null), home);
		INode file = StandIn.upload(ctx, folder, 20, tmp, "f.txt");
		StandIn.upload(ctx, folder, 20, tmp, "g.txt");
		ShareUI ui = StandIn.shareUI(ctx);
		IConfigManager config = ctx.getConfigManager();
		Serializable before = config.findValue(DOWNLOAD_SILENTLY);
		config.saveValue(DOWNLOAD_SILENTLY, true);
		try {
			Map<String, String> relativePaths = ui.synchronizeSharePartially(home, file.getUuid());
			IShareWorkspaceResolver workspaces = ui.getWorkspaceResolver();
			String workspace = workspaces.resolveWorkspacePath(home, false);
			assertEquals("content of f.txt", Files.readString(Path.of(workspace + relativePaths.get(file.getUuid()))));
			assertFalse(Files.exists(Path.of(workspace, "F", "g.txt")));

			assertTrue(workspaces.isShareUnderSynchronization(home.getUuid()));
			assertEquals(Path.of(workspace, "F"), Path.of(workspaces.findAbsolutePath(home, ui.getSyncStatusManager().findSyncStatus(home.getUuid(), folder.getUuid()))));
		} finally {
			config.saveValue(DOWNLOAD_SILENTLY, before);
		}
	}
}
