/*
 * Checks the data the properties view draws on, for a new user's home share. It covers the upload
 * ticket of a freshly uploaded file, that file's download tickets before and after one download,
 * and the empty answers for a folder and for the share's parent. Every value is read straight from
 * the share, upload and download services of one client context. The upload must therefore precede
 * the ticket lookups, and the download must precede the second ticket query.
 */
package com.dravanix.client.swing.handler;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.dravanix.client.IClientContext;
import com.dravanix.dto.FolderDTO;
import com.dravanix.model.IFolder;
import com.dravanix.model.INode;
import com.dravanix.model.IShare;
import com.dravanix.model.transfer.IDownloadTicket;
import com.dravanix.model.transfer.IUploadTicket;
import com.dravanix.service.IDownloadService;
import com.dravanix.service.IShareService;
import com.dravanix.service.IUploadService;
import com.dravanix.service.transfer.http.IHttpDownloadProcess;
import com.dravanix.testsupport.StandIn;

import java.nio.file.Path;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** What the properties of a file, a folder and a share show, read as UIActionHandler.showProperties reads it. */
class NodePropertiesTest {

	@TempDir
	Path tmp;

	@Test
	void propertiesOfFileFolderAndShare() throws Exception {
		IClientContext ctx = StandIn.loginNewUser();
		IShare home = StandIn.home(ctx);
		IFolder folder = (IFolder) ctx.getServiceInstance(IShareService.class).insertNode(new FolderDTO("F", null), home);
		INode file = StandIn.upload(ctx, folder, 0, tmp, "f.txt");
		IUploadService uploads = ctx.getServiceInstance(IUploadService.class);
		IDownloadService downloads = ctx.getServiceInstance(IDownloadService.class);
		String address = ctx.getUser().getAddress();

		IUploadTicket upload = uploads.findUploadTicketByFileNodeUuid(file.getUuid());
		assertEquals(address, upload.getSender().getAddress());
		assertNotNull(upload.getCreatedDate());
		// No download has happened yet, so the file's ticket list is empty until the download on
		// the next line commits one.
		assertEquals(List.of(), downloads.findDownloadTicketsByFileNode(file.getUuid()));
		ctx.getServiceInstance(IHttpDownloadProcess.class).downloadNodes(Set.of(file), tmp);
		List<IDownloadTicket> downloaded = downloads.findDownloadTicketsByFileNode(file.getUuid());
		// The uploader downloads his own file, so exactly one ticket is expected, with himself as
		// recipient.
		assertEquals(List.of(address), downloaded.stream().map(t -> t.getRecipient().getAddress()).toList());
		assertNotNull(downloaded.get(0).getCommitDate());

		// A folder has no upload ticket, so the lookup by its uuid answers null rather than
		// failing.
		assertNull(uploads.findUploadTicketByFileNodeUuid(folder.getUuid()));
		// The share is the root of the node tree and so has no parent uuid.
		assertNull(home.getParentUuid());
		assertEquals(ctx.getUser().getName(), home.getOwner().getShareMember().getName());
	}
}
