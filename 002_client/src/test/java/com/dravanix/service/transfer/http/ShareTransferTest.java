/*
 * Drives share uploads and downloads through IHttpUploadProcess and IHttpDownloadProcess against
 * the StandIn server. Each test logs in fresh users with a SecuPass and works in the first user's
 * home share. Helpers at the end set up every transfer the same way: event scope 0, the
 * file-exists strategy when one is given, and level 20 for uploads. Uploads that must be
 * interrupted run on another thread through run. Listeners registered with StandIn.on count bytes
 * or publish pause and cancel events on the context's publisher, and StandIn.await polls until the
 * server shows the outcome.
 */
package com.dravanix.service.transfer.http;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dravanix.client.IClientContext;
import com.dravanix.client.event.impl.ClientEventDownloadBytesReceived;
import com.dravanix.client.event.impl.ClientEventDownloadCancel;
import com.dravanix.client.event.impl.ClientEventDownloadStarted;
import com.dravanix.client.event.impl.ClientEventMergePhaseStarted;
import com.dravanix.client.event.impl.ClientEventUploadBytesSent;
import com.dravanix.client.event.impl.ClientEventUploadCancel;
import com.dravanix.client.event.impl.ClientEventUploadPaused;
import com.dravanix.exception.transfer.TransferException;
import com.dravanix.file.action.DefaultFileAction;
import com.dravanix.file.action.IFileAction;
import com.dravanix.file.strategy.IFileExistsStrategy;
import com.dravanix.model.IDeliverableBuildPlan;
import com.dravanix.model.INode;
import com.dravanix.model.transfer.IUploadTicket;
import com.dravanix.service.IShareService;
import com.dravanix.service.IUploadService;
import com.dravanix.testsupport.StandIn;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Share transfers through the upload and download processes, set up as ShareUploadAction
 * and ShareDownloadAction set them up (event scope 0, the action's strategy, level 20), against the stand-in.
 */
class ShareTransferTest {

	/**
	 * JUnit gives each test a fresh folder. write resolves every source path against it, and
	 * downloads go to subfolders of it.
	 */
	@TempDir
	Path dir;

	@Test
	void uploadIntoShareFolderIsEncryptedAndMembersReadIt() throws Exception {
		IClientContext alice = withSecuPass(StandIn.loginNewUser());
		IClientContext bob = withSecuPass(StandIn.loginNewUser());
		String home = StandIn.home(alice).getUuid();
		// Inviting the second user by email makes him a member of the first user's home share, so
		// he can list and download its children.
		alice.getServiceInstance(IShareService.class).inviteUserToShare(home, List.of(bob.getUser().getEmail()));
		Path small = write("src/small.txt", "plain text of a small file".getBytes());
		// 3 × 1024 × 1024 + 123 bytes, so the big file spans several megabytes while the small one
		// stays tiny.
		Path big = write("src/big.bin", random(3 * 1024 * 1024 + 123));

		// Uploads both files at level 20; the ticket is expected in state 20.
		assertEquals(20, upload(alice, IFileExistsStrategy.STRATEGY_CANCEL, home, small, big).getState());

		// bob, a member, downloads; the segments he gets from the server are ciphertext with his key
		AtomicReference<List<byte[]>> segments = new AtomicReference<>();
		AtomicReference<List<String>> keys = new AtomicReference<>();
		// At the start of the merge phase the downloaded segments are still on disk. The listener
		// therefore records each build plan's access key and the raw bytes under
		// bob/.segment-storage at that moment. A checked failure is rethrown unchecked because the
		// listener cannot throw it.
		StandIn.on(bob, ClientEventMergePhaseStarted.class, e -> {
			keys.set(e.getDeliveryBuildPlan().getDeliverableBuildPlans().stream().map(IDeliverableBuildPlan::getAccessKey).toList());
			try (Stream<Path> files = Files.list(dir.resolve("bob/.segment-storage"))) {
				segments.set(files.map(ShareTransferTest::read).toList());
			} catch (Exception ex) {
				throw new IllegalStateException(ex);
			}
		});
		// children lists the home share's nodes as the server returns them, and both files are
		// downloaded in one call.
		download(bob, IFileExistsStrategy.STRATEGY_CANCEL, dir.resolve("bob"), children(bob, home).toArray(INode[]::new));
		assertSame(small, dir.resolve("bob/small.txt"));
		assertSame(big, dir.resolve("bob/big.bin"));
		// Two files must yield two build plans, each with a non-null access key.
		assertTrue(keys.get().size() == 2 && keys.get().stream().allMatch(k -> k != null));
		// The test requires at least four segment files, and none may contain the small file's
		// plain text.
		assertTrue(segments.get().size() >= 4 && segments.get().stream().noneMatch(s -> new String(s).contains("plain text")));
	}

	@Test
	void pausedUploadResumesAtItsOffsetAndIsOfferedAgainAfterARestart() throws Exception {
		IClientContext alice = withSecuPass(StandIn.loginNewUser());
		String home = StandIn.home(alice).getUuid();
		// 6 × 1024 × 1024 + 5 = 6,291,461 bytes, so a pause after 2,000,000 bytes leaves most of
		// the file unsent.
		Path big = write("big.bin", random(6 * 1024 * 1024 + 5));
		IHttpUploadProcess process = pausedUpload(alice, home, big);
		String ticket = process.getUploadTicketUuid();
		String file = alice.getServiceInstance(IUploadService.class).findUploadTicketByUuid(ticket).getFileUuids().get(0);
		// The server's byte count for the first file of the ticket must lie strictly between 0 and
		// the file size and be a multiple of 1024.
		long offset = alice.getServiceInstance(IUploadService.class).getBytesInTransfer(ticket, file);
		assertTrue(offset > 0 && offset < Files.size(big) && offset % 1024 == 0, "offset " + offset);

		// the next start (TransferManager.restorePausedUploads) finds the ticket once the server counts it as paused
		Thread.sleep(3500);
		// A new context for the same user acts as the next start. Fresh users' passwords equal
		// their names, and the same SecuPass can be rebuilt because secuPass derives it from the
		// username.
		IClientContext restarted = StandIn.login(alice.getUser().getUsername(), alice.getUser().getUsername());
		restarted.enableSecuPass(secuPass(alice));
		// With a null strategy the process is used only to list paused tickets; exactly the one
		// paused ticket must come back.
		List<IUploadTicket> paused = process(restarted, null).findPausedUploadTickets();
		assertEquals(List.of(ticket), paused.stream().map(IUploadTicket::getUuid).toList());
		assertTrue(paused.get(0).isPaused());
		// its play button (ShareUploadAction with a ticket and no pooled process): only the rest is sent
		AtomicLong resent = new AtomicLong();
		StandIn.on(restarted, ClientEventUploadBytesSent.class, e -> resent.addAndGet(e.getBytesUploaded()));
		IHttpUploadProcess resumed = process(restarted, IFileExistsStrategy.STRATEGY_CANCEL);
		resumed.setUploadTicket(paused.get(0));
		resumed.resume();
		// Bytes sent after the resume must stay below the unsent remainder plus 100,000 bytes of
		// slack. For example, with an offset of 2,097,152 the limit is 4,194,309 + 100,000.
		assertTrue(resent.get() < Files.size(big) - offset + 100_000, "resent " + resent.get());
		// Downloading the file again shows that the resumed parts form the original content.
		download(restarted, null, dir.resolve("dl"), children(restarted, home).toArray(INode[]::new));
		assertSame(big, dir.resolve("dl/big.bin"));
	}

	@Test
	void cancelledUploadLeavesNothing() throws Exception {
		IClientContext alice = withSecuPass(StandIn.loginNewUser());
		String home = StandIn.home(alice).getUuid();
		write("docs/small.txt", "small".getBytes());
		// 8 MB in a subfolder keeps the upload running long enough to be stopped partway through.
		write("docs/sub/big.bin", random(8 * 1024 * 1024));
		AtomicLong sent = new AtomicLong();
		StandIn.on(alice, ClientEventUploadBytesSent.class, e -> sent.addAndGet(e.getBytesUploaded()));
		IHttpUploadProcess process = process(alice, IFileExistsStrategy.STRATEGY_CANCEL);
		// Runs the upload on another thread so this one can wait until more than 1,000,000 bytes
		// have been sent.
		CompletableFuture<Exception> upload = run(() -> process.upload(home, new File[] { dir.resolve("docs").toFile() }, 20));
		StandIn.await(() -> sent.get() > 1_000_000);
		// the stop button (ShareUI.cancelButtonCallback): pause, the user confirms, cancel
		String ticket = process.getUploadTicketUuid();
		alice.getPublisher().publish(new ClientEventUploadPaused(0, ticket));
		// The cancel event carries the transfer ticket looked up by the upload's uuid, published
		// right after the pause.
		alice.getPublisher().publish(new ClientEventUploadCancel(0, alice.getServiceInstance(IShareService.class).findTransferTicketByUuid(ticket)));
		// Waits up to 30 s for the upload thread to end. Whatever exception it returned is not
		// checked.
		upload.get(30, TimeUnit.SECONDS);
		// The cancel must leave the home share empty, including the small file and the folders.
		StandIn.await(() -> children(alice, home).isEmpty());
		// Once cancelled, the ticket can no longer be resumed on the server.
		assertThrows(Exception.class, () -> alice.getServiceInstance(IUploadService.class).resumeUpload(ticket));
	}

	@Test
	void downloadOfFolderAndShareKeepsEmptyFoldersAndCanBeCancelled() throws Exception {
		IClientContext alice = withSecuPass(StandIn.loginNewUser());
		String home = StandIn.home(alice).getUuid();
		Path x = write("src/docs/sub/x.txt", "in sub".getBytes());
		// An empty folder, which the folder and share downloads must recreate.
		Files.createDirectories(dir.resolve("src/docs/empty"));
		// 12 MB keeps the later download running when the cancel arrives.
		Path big = write("src/big.bin", random(12 * 1024 * 1024));
		upload(alice, IFileExistsStrategy.STRATEGY_CANCEL, home, dir.resolve("src/docs"), big);

		INode docs = StandIn.child(alice, home, "docs");
		download(alice, null, dir.resolve("folder"), docs);
		assertSame(x, dir.resolve("folder/docs/sub/x.txt"));
		assertTrue(Files.isDirectory(dir.resolve("folder/docs/empty")));
		// Downloading the whole share must produce the same tree as the folder download, plus
		// big.bin at its top.
		download(alice, null, dir.resolve("share"), alice.getServiceInstance(IShareService.class).findShareByFolder(home));
		assertSame(x, dir.resolve("share/docs/sub/x.txt"));
		assertSame(big, dir.resolve("share/big.bin"));
		assertTrue(Files.isDirectory(dir.resolve("share/docs/empty")));

		// the stop button of a running download (ShareUI.cancelButtonCallback)
		AtomicReference<String> ticket = new AtomicReference<>();
		StandIn.on(alice, ClientEventDownloadStarted.class, e -> ticket.set(e.getDownloadTicket().getUuid()));
		// Every bytes-received event publishes a cancel for the ticket recorded when the download
		// started, so the first chunk already stops it.
		StandIn.on(alice, ClientEventDownloadBytesReceived.class, e -> alice.getPublisher().publish(new ClientEventDownloadCancel(0, ticket.get())));
		INode bigNode = StandIn.child(alice, home, "big.bin");
		download(alice, null, dir.resolve("cancelled"), bigNode);
		assertFalse(Files.exists(dir.resolve("cancelled/big.bin")));
		// The segment folder may be gone or empty, but no segments may remain.
		StandIn.await(() -> !Files.exists(dir.resolve("cancelled/.segment-storage")) || dir.resolve("cancelled/.segment-storage").toFile().list().length == 0);
	}

	@Test
	void existingNameOnUploadIsOverwrittenKeptTwiceOrSkipped() throws Exception {
		IClientContext alice = withSecuPass(StandIn.loginNewUser());
		String home = StandIn.home(alice).getUuid();
		Path a = write("a.txt", "one".getBytes());
		upload(alice, null, home, a);
		Files.writeString(a, "two");
		// Returns DefaultFileAction(3) for any path and name.
		IFileExistsStrategy keepBoth = (path, name) -> new DefaultFileAction(3);
		upload(alice, keepBoth, home, a);
		upload(alice, keepBoth, home, a);
		// Each keepBoth upload of a.txt adds a new name, first a(0).txt and then a(1).txt, and
		// keeps the original.
		assertEquals(Set.of("a.txt", "a(0).txt", "a(1).txt"), names(alice, home));

		Files.writeString(a, "three!");
		// STRATEGY_CANCEL skips the existing a.txt, so the download still reads "one".
		upload(alice, IFileExistsStrategy.STRATEGY_CANCEL, home, a);
		download(alice, null, dir.resolve("skip"), StandIn.child(alice, home, "a.txt"));
		assertEquals("one", Files.readString(dir.resolve("skip/a.txt")));

		// STRATEGY_OVERWRITE replaces the content of a.txt without adding a name.
		upload(alice, IFileExistsStrategy.STRATEGY_OVERWRITE, home, a);
		assertEquals(Set.of("a.txt", "a(0).txt", "a(1).txt"), names(alice, home));
		download(alice, null, dir.resolve("overwrite"), StandIn.child(alice, home, "a.txt"));
		assertEquals("three!", Files.readString(dir.resolve("overwrite/a.txt")));

		// Cancelling on the first existing name makes upload return null, and b.txt, though new,
		// is not uploaded either.
		assertNull(upload(alice, (path, name) -> IFileAction.CANCEL_UPLOAD_ACTION, home, a, write("b.txt", "b".getBytes())));
		assertEquals(Set.of("a.txt", "a(0).txt", "a(1).txt"), names(alice, home));
	}

	@Test
	void existingLocalFileIsSkippedOrOverwrittenOnDownload() throws Exception {
		IClientContext alice = withSecuPass(StandIn.loginNewUser());
		String home = StandIn.home(alice).getUuid();
		upload(alice, null, home, write("src/a.txt", "from the server".getBytes()));
		Path local = write("target/a.txt", "local".getBytes());

		// STRATEGY_CANCEL keeps the local file; STRATEGY_OVERWRITE then replaces it with the
		// server's content.
		download(alice, IFileExistsStrategy.STRATEGY_CANCEL, dir.resolve("target"), StandIn.child(alice, home, "a.txt"));
		assertEquals("local", Files.readString(local));
		download(alice, IFileExistsStrategy.STRATEGY_OVERWRITE, dir.resolve("target"), StandIn.child(alice, home, "a.txt"));
		assertEquals("from the server", Files.readString(local));
	}

	/** A paused upload whose local file is gone is cancelled on resume: the ticket is cancelled on the server too. */
	@Test
	void resumeWithLocalFileGoneCancelsTheTicket() throws Exception {
		IClientContext alice = withSecuPass(StandIn.loginNewUser());
		String home = StandIn.home(alice).getUuid();
		Path big = write("gone.bin", random(6 * 1024 * 1024 + 5));
		IHttpUploadProcess process = pausedUpload(alice, home, big);
		// Removes the local file while the upload is paused, so resume finds nothing to read.
		Files.delete(big);
		assertThrows(Exception.class, process::resume);
		// After the failed resume the server must drop the ticket's file, leaving the share empty.
		StandIn.await(() -> children(alice, home).isEmpty());
	}

	/** A download whose file cannot be written fails instead of returning as if it had succeeded. */
	@Test
	void unwritableTargetFailsTheDownload() throws Exception {
		IClientContext alice = withSecuPass(StandIn.loginNewUser());
		String home = StandIn.home(alice).getUuid();
		upload(alice, IFileExistsStrategy.STRATEGY_CANCEL, home, write("a.txt", "x".getBytes()));
		// A directory named a.txt occupies the target path, so writing the file must fail even
		// with overwrite.
		Files.createDirectories(dir.resolve("dl/a.txt"));
		assertThrows(TransferException.class,
				() -> download(alice, IFileExistsStrategy.STRATEGY_OVERWRITE, dir.resolve("dl"), children(alice, home).toArray(INode[]::new)));
	}

	// ---- as the program does it

	private static IHttpUploadProcess process(IClientContext ctx, IFileExistsStrategy strategy) {
		IHttpUploadProcess process = ctx.getServiceInstance(IHttpUploadProcess.class);
		// Every helper sets event scope 0 on its process.
		process.setEventScope(0);
		// A null strategy leaves the process's own file-exists strategy in place.
		if (strategy != null) {
			process.setFileExistsStrategy(strategy);
		}
		return process;
	}

	/** Starts the upload of one file and pauses it, as the pause button does (ShareUI.pauseButtonCallback), once 2 MB are sent. */
	private static IHttpUploadProcess pausedUpload(IClientContext ctx, String folder, Path file) throws Exception {
		AtomicLong sent = new AtomicLong();
		StandIn.on(ctx, ClientEventUploadBytesSent.class, e -> sent.addAndGet(e.getBytesUploaded()));
		IHttpUploadProcess process = process(ctx, IFileExistsStrategy.STRATEGY_CANCEL);
		CompletableFuture<Exception> first = run(() -> process.upload(folder, new File[] { file.toFile() }, 20));
		// Publishes the pause only after more than 2,000,000 bytes have been counted, so a part of
		// the file is already stored.
		StandIn.await(() -> sent.get() > 2_000_000);
		ctx.getPublisher().publish(new ClientEventUploadPaused(0, process.getUploadTicketUuid()));
		// The paused upload must end its thread with an exception within 30 s. run hands back that
		// exception instead of throwing it.
		assertNotNull(first.get(30, TimeUnit.SECONDS));
		return process;
	}

	private static IUploadTicket upload(IClientContext ctx, IFileExistsStrategy strategy, String folder, Path... files) throws Exception {
		// Always uploads at level 20 and returns the process's ticket, or null when the strategy
		// cancels the upload.
		return process(ctx, strategy).upload(folder, Stream.of(files).map(Path::toFile).toArray(File[]::new), 20);
	}

	private static void download(IClientContext ctx, IFileExistsStrategy strategy, Path target, INode... nodes) throws Exception {
		IHttpDownloadProcess process = ctx.getServiceInstance(IHttpDownloadProcess.class);
		process.setEventScope(0);
		if (strategy != null) {
			process.setFileExistsStrategy(strategy);
		}
		// Set.of rejects duplicate or null nodes. The target folder and its parents are created
		// first, and that path is passed on.
		process.downloadNodes(Set.of(nodes), Files.createDirectories(target));
	}

	private static String secuPass(IClientContext ctx) {
		// Derived from the username only, so a later login of the same user can unlock the same
		// key.
		return "SecuPass of " + ctx.getUser().getUsername();
	}

	private static IClientContext withSecuPass(IClientContext ctx) throws Exception {
		StandIn.secuPass(ctx, secuPass(ctx));
		return ctx;
	}

	private static List<INode> children(IClientContext ctx, String folder) {
		return ctx.getServiceInstance(IShareService.class).findChildren(folder);
	}

	private static Set<String> names(IClientContext ctx, String folder) {
		return children(ctx, folder).stream().map(INode::getName).collect(Collectors.toSet());
	}

	/** Runs the job on another thread, as the program's thread pool does; the future holds what it threw. */
	private static CompletableFuture<Exception> run(Callable<?> job) {
		// Returns the job's exception instead of throwing it, and null on success. Errors that are
		// not Exceptions are not caught here.
		return CompletableFuture.supplyAsync(() -> {
			try {
				job.call();
				return null;
			} catch (Exception e) {
				return e;
			}
		});
	}

	private Path write(String name, byte[] bytes) throws Exception {
		Path path = dir.resolve(name);
		Files.createDirectories(path.getParent());
		return Files.write(path, bytes);
	}

	private static byte[] random(int size) {
		byte[] bytes = new byte[size];
		// Seeding with the size makes the content repeatable, so equal sizes give equal bytes.
		new Random(size).nextBytes(bytes);
		return bytes;
	}

	private static byte[] read(Path path) {
		try {
			return Files.readAllBytes(path);
		} catch (Exception e) {
			// Rethrown unchecked so that read can be used inside a stream map.
			throw new IllegalStateException(e);
		}
	}

	private static void assertSame(Path expected, Path actual) throws Exception {
		// Checks existence first so a missing file fails with its path, then compares the whole
		// contents.
		assertTrue(Files.exists(actual), actual + " missing");
		assertArrayEquals(Files.readAllBytes(expected), Files.readAllBytes(actual), actual.toString());
	}
}
