/*
 * Drives ShareSyncManager end to end for a new user with a SecuPass, a sync root in a temporary
 * folder and filters for dot and __TMP_ names. Files reach the server through upload, which
 * overwrites namesakes. Tests compare the server's children, by size, with the workspace listing
 * after full syncs through sync and single-file opens through open. Dialog plays the confirmation
 * dialog by listening to sync events and answering the worker threads. Other tests call the status
 * manager, workspace resolver and comparison helper from four threads at once, or check the share
 * button's icon and tooltip. After each test, any exception the handler collected fails it.
 */
package com.dravanix.client.sync.workspace;

import static com.dravanix.client.sync.resolution.queue.status.SyncQueueEntryIndexedStatus.LOCAL_UPDATED_MANUALLY_RESOLVED;
import static com.dravanix.client.sync.resolution.queue.status.SyncQueueEntryIndexedStatus.REMOTE_UPDATED_MANUALLY_RESOLVED;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dravanix.async.thread.IExceptionHandler;
import com.dravanix.client.IClientContext;
import com.dravanix.client.Messages;
import com.dravanix.client.event.IClientEventListener;
import com.dravanix.client.event.IDefaultClientEvent;
import com.dravanix.client.event.impl.ClientEventPartDownloadStarted;
import com.dravanix.client.swing.cache.ServiceWrapper;
import com.dravanix.client.swing.util.LookAndFeelUtil;
import com.dravanix.client.sync.dialogs.confirm.status.OverlayIcon;
import com.dravanix.client.sync.dialogs.confirm.status.SyncDialogIcons;
import com.dravanix.client.sync.event.ClientSyncConfirmationStartedEvent;
import com.dravanix.client.sync.event.ClientSyncShareUpToDateEvent;
import com.dravanix.client.sync.event.ClientSyncSynchronizationFinishedEvent;
import com.dravanix.client.sync.event.ClientSyncWorkspaceResolutionStartedEvent;
import com.dravanix.client.sync.filesystem.LocalFile;
import com.dravanix.client.sync.filtering.FileNameSyncFilter;
import com.dravanix.client.sync.filtering.FilesSyncFilterChain;
import com.dravanix.client.sync.provider.IShareSyncStateCallback;
import com.dravanix.client.sync.resolution.queue.ISyncResolutionQueue;
import com.dravanix.client.sync.resolution.queue.SyncQueueEntry;
import com.dravanix.client.sync.status.SyncDataEntry;
import com.dravanix.client.sync.status.SyncStatusManager;
import com.dravanix.client.sync.status.SyncStatusUtil;
import com.dravanix.client.sync.ui.SingleFileOpenUICallback;
import com.dravanix.client.sync.ui.SynchronizationStatusProvider;
import com.dravanix.client.sync.workers.FileSynchronizingThread;
import com.dravanix.client.sync.workers.ISyncCallback;
import com.dravanix.client.sync.workers.ISyncThreadCallback;
import com.dravanix.client.sync.workers.ISyncUICallback;
import com.dravanix.client.sync.workers.SyncCallbackImpl;
import com.dravanix.client.sync.workers.SyncComparisonHelper;
import com.dravanix.dto.ShareDTO;
import com.dravanix.file.strategy.IFileExistsStrategy;
import com.dravanix.model.IFileNode;
import com.dravanix.model.INode;
import com.dravanix.model.IShare;
import com.dravanix.service.IShareService;
import com.dravanix.service.transfer.http.IHttpUploadProcess;
import com.dravanix.testsupport.StandIn;

import java.awt.Component;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;

import javax.swing.Icon;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Share synchronisation through ShareSyncManager as ShareUI calls it, against the stand-in. */
class ShareSyncManagerTest {

	static {
		// as the client does at start, before any icon is built
		LookAndFeelUtil.registerFontAwesome();
	}

	@TempDir
	Path root;
	/**
	 * Files to upload are written here, outside root, so preparing an upload never changes the
	 * workspace the sync compares.
	 */
	@TempDir
	Path elsewhere;
	private IClientContext ctx;
	private IShareService ss;
	private IShare home;
	/**
	 * The workspace is the share's folder under the sync root, named after the share, so it must
	 * be recomputed whenever the share is renamed.
	 */
	private Path ws;
	private ServiceWrapper service;
	private SyncStatusManager status;
	private ShareWorkspaceResolverImpl resolver;
	/**
	 * One chain is passed to every sync and to the status provider, so all of them skip the same
	 * names.
	 */
	private final FilesSyncFilterChain filters = new FilesSyncFilterChain();
	/**
	 * Every exception the sync code reports through handler is collected here; noErrors fails the
	 * test if any arrived, even when its own assertions passed.
	 */
	private final List<Exception> errors = new CopyOnWriteArrayList<>();
	private final IExceptionHandler handler = errors::add;

	@BeforeEach
	void userWithSyncPath() throws Exception {
		ctx = StandIn.loginNewUser();
		StandIn.secuPass(ctx, "sync-secupass-1");
		// The sync root is stored before the status manager and resolver are built on the same
		// config manager; the workspace is then root/<share name>.
		ctx.getConfigManager().saveValue("dravanix.client.sync.settings", root.toString());
		ss = ctx.getServiceInstance(IShareService.class);
		home = ss.findHomeShareOfLoggedInUser();
		ws = root.resolve(home.getName());
		service = StandIn.wrapper(ctx);
		status = new SyncStatusManager(ctx.getConfigManager());
		resolver = new ShareWorkspaceResolverImpl(ctx.getConfigManager());
		// as DRAVANIXSharesClientBuilder builds them from the stand-in's settings (dot files, __TMP_ files)
		filters.addFilter(new FileNameSyncFilter("."));
		filters.addFilter(new FileNameSyncFilter("__TMP_"));
	}

	@AfterEach
	void noErrors() {
		assertEquals(List.of(), errors);
	}

	@Test
	void syncBringsLocalAndRemoteChangesAcross() throws Exception {
		// "from the server" is 15 bytes and is downloaded by the first sync.
		upload("remote.txt", "from the server");
		assertTrue(sync(new SyncCallbackImpl(), true));
		assertEquals("from the server", Files.readString(ws.resolve("remote.txt")));

		write(ws, "local.txt", "made here");
		write(ws, "remote.txt", "changed here, longer");
		write(ws.resolve("docs"), "in-docs.txt", "in a new folder");
		write(ws, ".dotfile", "filtered");
		write(ws, "__TMP_x", "filtered");
		upload("second.txt", "new on the server");
		upload(".remote-dot", "filtered");
		assertTrue(sync(new SyncCallbackImpl(), true));
		// Sizes are byte counts. remote.txt is 20, the longer local edit, so the local change won.
		// local.txt and in-docs.txt are 9 and 15, second.txt is 17, the docs folder is 0 and
		// .remote-dot is 8. .dotfile and __TMP_x never reached the server.
		assertEquals(Map.of("remote.txt", 20L, "local.txt", 9L, "second.txt", 17L, "docs", 0L, ".remote-dot", 8L), remote(home.getUuid()));
		assertEquals(Map.of("in-docs.txt", 15L), remote(StandIn.child(ctx, home.getUuid(), "docs").getUuid()));
		assertEquals("new on the server", Files.readString(ws.resolve("second.txt")));
		// The filter also keeps .remote-dot from being downloaded, though it stays on the server.
		assertFalse(Files.exists(ws.resolve(".remote-dot")));
	}

	/** A share whose name holds a '$' syncs like any other. */
	@Test
	void shareNameWithDollarSyncs() throws Exception {
		home.setName("Home $1");
		ss.saveNode(home);
		// The share is read back after saving, and ws follows its new name so the checks look in
		// the renamed workspace.
		home = ss.findHomeShareOfLoggedInUser();
		ws = root.resolve(home.getName());
		upload("remote.txt", "from the server");
		assertTrue(sync(new SyncCallbackImpl(), true));
		assertEquals("from the server", Files.readString(ws.resolve("remote.txt")));
	}

	@Test
	void cancelStopsTheRun() throws Exception {
		upload("remote.txt", "from the server");
		assertTrue(sync(new SyncCallbackImpl(), true));
		write(ws, "local.txt", "made here");
		upload("second.txt", "new on the server");
		// With confirm false, Dialog terminates the threads when confirmation starts, so sync
		// returns false. local.txt stays only local and second.txt stays only on the server.
		assertFalse(sync(new SyncCallbackImpl(), false));
		assertEquals(Set.of("remote.txt", "second.txt"), remote(home.getUuid()).keySet());
		assertEquals(List.of("local.txt", "remote.txt"), local());
	}

	@Test
	void conflictDialogChoicesAreCarriedOut() throws Exception {
		upload("a.txt", "a");
		upload("b.txt", "b");
		assertTrue(sync(new SyncCallbackImpl(), true));
		write(ws, "a.txt", "a changed here");
		write(ws, "b.txt", "b changed here");
		// Both files have now changed on both sides since the last sync, so each is in conflict.
		upload("a.txt", "a changed on the server");
		upload("b.txt", "b changed on the server");
		// the dialog closed with "cancel synchronization": nothing moves
		assertFalse(sync(conflictAnswers(Map.of()), true));
		assertEquals(Map.of("a.txt", 23L, "b.txt", 23L), remote(home.getUuid()));
		assertEquals("a changed here", Files.readString(ws.resolve("a.txt")));

		// a.txt keeps the local copy and is uploaded as 14 bytes; b.txt takes the server copy,
		// written over the local edit.
		assertTrue(sync(conflictAnswers(Map.of("a.txt", true, "b.txt", false)), true));
		assertEquals(Map.of("a.txt", 14L, "b.txt", 23L), remote(home.getUuid()));
		assertEquals("b changed on the server", Files.readString(ws.resolve("b.txt")));
		assertTrue(sync(new SyncCallbackImpl(), true), "no conflict is left");
	}

	@Test
	void deletesRemovedRemotelyButRestoredWhenDeletedLocally() throws Exception {
		upload("gone-remotely.txt", "1");
		upload("gone-locally.txt", "2");
		assertTrue(sync(new SyncCallbackImpl(), true));
		// One file is deleted on the server and the other only in the workspace, both before the
		// same run.
		ss.deleteNode(StandIn.child(ctx, home.getUuid(), "gone-remotely.txt"));
		Files.delete(ws.resolve("gone-locally.txt"));
		assertTrue(sync(new SyncCallbackImpl(), true));
		// sync never deletes on the server: the local deletion is undone
		assertEquals(List.of("gone-locally.txt"), local());
		// gone-remotely.txt is missing on both sides, so the server deletion was carried into the
		// workspace.
		assertEquals(Set.of("gone-locally.txt"), remote(home.getUuid()).keySet());
	}

	@Test
	void openingAFileFetchesOnlyThatFileAndAsksLocalOrRemote() throws Exception {
		upload("one.txt", "one from the server");
		upload("two.txt", "two");
		String one = StandIn.child(ctx, home.getUuid(), "one.txt").getUuid();
		// The map goes from node uuid to the path inside the workspace; only one.txt is fetched
		// and two.txt stays remote.
		assertEquals(Map.of(one, "/one.txt"), open(one, ISyncCallback.SingleFileOpenConfirmationStatus.IGNORE));
		assertEquals(List.of("one.txt"), local());

		write(ws, "one.txt", "one changed here");
		// With a local edit and the answer IGNORE, the local copy is kept and its path is still
		// returned.
		assertEquals(Map.of(one, "/one.txt"), open(one, ISyncCallback.SingleFileOpenConfirmationStatus.IGNORE));
		assertEquals("one changed here", Files.readString(ws.resolve("one.txt")), "the local copy was chosen");
		// CANCEL makes the partial sync return null instead of a map.
		assertEquals(null, open(one, ISyncCallback.SingleFileOpenConfirmationStatus.CANCEL));
		// DOWNLOAD_REMOTE_FILE replaces the local edit with the server copy.
		open(one, ISyncCallback.SingleFileOpenConfirmationStatus.DOWNLOAD_REMOTE_FILE);
		assertEquals("one from the server", Files.readString(ws.resolve("one.txt")), "the remote copy was chosen");
	}

	/**
	 * Several selected files opened at once, each on its own pool thread as the table starts them: each is fetched.
	 * All downloads but the first to receive its segment write theirs only once an open has ended, so that one
	 * download ends while the others have made the segment folder and written nothing into it yet.
	 */
	@Test
	void filesOpenedAtOnceAreEachFetched() throws Exception {
		List<String> names = List.of("four.txt", "one.txt", "three.txt", "two.txt");
		for (String name : names) {
			upload(name, "content of " + name);
		}
		// the partial syncs go on together from the step before each makes the share's folder
		CyclicBarrier together = new CyclicBarrier(names.size());
		// Each workspace resolution waits until all four have reached it; if one never arrives,
		// the await times out and is rethrown as IllegalStateException.
		StandIn.on(ctx, ClientSyncWorkspaceResolutionStartedEvent.class, e -> {
			try {
				together.await(30, TimeUnit.SECONDS);
			} catch (Exception x) {
				throw new IllegalStateException(x);
			}
		});
		// Only the first download segment passes at once. Every other waits up to 30 seconds for
		// oneOpened, which the first open to end releases in its finally.
		AtomicBoolean firstSegment = new AtomicBoolean();
		CountDownLatch oneOpened = new CountDownLatch(1);
		StandIn.on(ctx, ClientEventPartDownloadStarted.class, e -> {
			try {
				if (!firstSegment.compareAndSet(false, true)) {
					oneOpened.await(30, TimeUnit.SECONDS);
				}
			} catch (InterruptedException x) {
				throw new IllegalStateException(x);
			}
		});
		ExecutorService pool = Executors.newFixedThreadPool(names.size());
		List<Future<Map<String, String>>> opened = new ArrayList<>();
		for (String name : names) {
			String uuid = StandIn.child(ctx, home.getUuid(), name).getUuid();
			opened.add(pool.submit(() -> {
				try {
					return open(uuid, ISyncCallback.SingleFileOpenConfirmationStatus.IGNORE);
				} finally {
					// Counting down in finally releases the waiting segments even if this open
					// throws.
					oneOpened.countDown();
				}
			}));
		}
		for (int i = 0; i < names.size(); i++) {
			// Each future's map must hold exactly its own file's path; get waits up to two minutes
			// per open.
			assertEquals(List.of("/" + names.get(i)), List.copyOf(opened.get(i).get(2, TimeUnit.MINUTES).values()));
		}
		pool.shutdown();
		// names is already sorted, so it compares directly with local, which sorts.
		assertEquals(names, local());
		assertFalse(Files.exists(ws.resolve(".segment-storage")), "the last download removed the segment folder");
	}

	/** ShareUI hands its one status manager to every sync it starts: syncs of files opened at once look up and finalize one share side by side. */
	@Test
	void statusTakesSyncsSideBySide() throws Exception {
		// in each round the syncs start together on a share that no sync has finalized yet
		for (int round = 0; round < 60; round++) {
			String share = "share-" + round;
			for (int i = 0; i < 1000; i++) {
				// Each round fills a new share with 1000 file entries; removeShareData clears it
				// afterwards for the next round.
				status.addOrUpdateStatus(share, new SyncDataEntry("/" + i, "/" + i, SyncDataEntry.Type.FILE, 1, 1));
			}
			// The test has no assertion here: an exception on any thread surfaces from Future.get
			// inside sideBySide and fails it.
			sideBySide(() -> {
				status.lookupStatusByFile(share, "/none");
				status.finalizeShare(share, true);
				return null;
			});
			status.removeShareData(share);
		}
	}

	/** Syncs of files opened at once in a share never synchronised before resolve its folder together: all take the one folder. */
	@Test
	void workspaceResolvedSideBySideIsOneFolder() throws Exception {
		// Each round uses a new share name, so the four threads race to create a folder that does
		// not exist yet, and all four must end at root/share-N.
		for (int round = 0; round < 30; round++) {
			ShareDTO share = new ShareDTO();
			share.setUuid("share-" + round);
			share.setName("share-" + round);
			// as the sync does, the share's folder is made once it is resolved
			assertEquals(Collections.nCopies(4, root.resolve(share.getName())),
					sideBySide(() -> Files.createDirectories(Path.of(resolver.resolveWorkspacePath(share)))));
		}
	}

	/** Four syncs released together each make the call; their results, once all have ended. */
	private static <T> List<T> sideBySide(Callable<T> call) throws Exception {
		// The barrier releases the four tasks only once all are waiting, so their calls overlap. A
		// task kept waiting more than 30 seconds fails with a timeout.
		CyclicBarrier together = new CyclicBarrier(4);
		ExecutorService pool = Executors.newFixedThreadPool(4);
		List<Future<T>> runs = new ArrayList<>();
		for (int t = 0; t < 4; t++) {
			runs.add(pool.submit(() -> {
				together.await(30, TimeUnit.SECONDS);
				return call.call();
			}));
		}
		// Results keep submission order; get fails after a minute or rethrows the task's
		// exception.
		List<T> results = new ArrayList<>();
		for (Future<T> run : runs) {
			results.add(run.get(1, TimeUnit.MINUTES));
		}
		pool.shutdown();
		return results;
	}

	@Test
	void statusShowsSynchronisedAndChanged() throws Exception {
		// The provider reads the same status manager, resolver, filters and wrapper that sync
		// uses, so it sees the state the last run left.
		SynchronizationStatusProvider provider = new SynchronizationStatusProvider(status, resolver, filters, service);
		List<Object> button = new ArrayList<>();
		// Icon and title are recorded in call order; the tab title is ignored.
		provider.addCallback(home, new IShareSyncStateCallback() {
			@Override
			public void updateSyncShareButtonIcon(Icon icon) {
				button.add(icon);
			}

			@Override
			public void updateSyncShareButtonTitle(String title) {
				button.add(title);
			}

			@Override
			public void updateShareTabTitle(boolean synced) {
			}
		});
		assertTrue(provider.updateShareSyncronizedStatus(home), "a share never synchronised has nothing pending");
		upload("a.txt", "a");
		upload("b.txt", "b");
		assertTrue(sync(new SyncCallbackImpl(), true));
		// Earlier updates are dropped so only the next update's icon and title are compared.
		button.clear();
		assertTrue(provider.updateShareSyncronizedStatus(home));
		assertEquals(List.of(SyncDialogIcons.PANEL_ICON_SHARE_SYNCHRONIZED_PATH, Messages.TOOLTIP_SYNCHRONIZE_SHARE), button);

		write(ws, "a.txt", "a changed here");
		// the synchronised answer is cached for a second (NodeChangedTuple)
		Thread.sleep(1100);
		button.clear();
		// The edited a.txt marks the share unsynchronised: an overlaid icon and the tooltip asking
		// for synchronisation.
		assertFalse(provider.updateShareSyncronizedStatus(home));
		assertInstanceOf(OverlayIcon.class, button.get(0));
		assertEquals(Messages.TOOLTIP_SYNCHRONIZE_SHARE_REQUIRED, button.get(1));
		Icon plain = SyncDialogIcons.PANEL_ICON_SHARE_SYNCHRONIZED_PATH;
		// Only the changed node gets a new, decorated icon; the unchanged b.txt keeps the very
		// same instance.
		assertNotSame(plain, provider.addSynchronizationStatusIcon(home, StandIn.child(ctx, home.getUuid(), "a.txt"), plain), "the tree and table mark a.txt");
		assertSame(plain, provider.addSynchronizationStatusIcon(home, StandIn.child(ctx, home.getUuid(), "b.txt"), plain));
	}

	@Test
	void changesAreToldApartBySizeAndBySecondsOfModification() {
		SyncComparisonHelper helper = new SyncComparisonHelper();
		File file = write(elsewhere, "f.txt", "12345").toFile();
		// Modified at 100 000 ms, that is second 100; "12345" is 5 bytes.
		file.setLastModified(100_000L);
		LocalFile local = new LocalFile(file.toPath());
		// Recorded at 100 999 ms, still second 100, with size 5: unchanged. 101 000 ms is second
		// 101 and counts as a change, as does size 6.
		assertFalse(helper.fileUpdatedAfterSync(local, new SyncDataEntry("u", "/f.txt", SyncDataEntry.Type.FILE, 100_999L, 5)));
		assertTrue(helper.fileUpdatedAfterSync(local, new SyncDataEntry("u", "/f.txt", SyncDataEntry.Type.FILE, 101_000L, 5)));
		assertTrue(helper.fileUpdatedAfterSync(local, new SyncDataEntry("u", "/f.txt", SyncDataEntry.Type.FILE, 100_000L, 6)));
		// A plain file recorded as a directory counts as changed; the directory itself against a
		// directory entry does not.
		assertTrue(helper.fileUpdatedAfterSync(local, new SyncDataEntry("u", "/f.txt", SyncDataEntry.Type.DIRECTORY, 0, 0)));
		assertFalse(helper.fileUpdatedAfterSync(new LocalFile(elsewhere), new SyncDataEntry("u", "/", SyncDataEntry.Type.DIRECTORY, 0, 0)));
	}

	/** One run as the sync button starts it; the dialog confirms (or cancels) when asked. */
	private boolean sync(ISyncCallback callback, boolean confirm) {
		// Each run gets a new manager and a new Dialog, whose constructor registers it for sync
		// events; syncShare's result is returned.
		return new ShareSyncManager().syncShare(ctx, service, List.of(home), status, resolver, filters, handler, callback, new Dialog(confirm), 0);
	}

	/** Opening a file: the partial sync with the program's single-file UI callback. */
	private Map<String, String> open(String nodeUuid, ISyncCallback.SingleFileOpenConfirmationStatus answer) {
		// confirmDownload always answers IGNORE, while confirmOpenSingleFile returns the caller's
		// answer, which decides what happens to a locally edited file.
		ISyncCallback callback = new SyncCallbackImpl() {
			@Override
			public DownloadConfirmationStatus confirmDownload(LocalFile file, IExceptionHandler h) {
				return DownloadConfirmationStatus.IGNORE;
			}

			@Override
			public SingleFileOpenConfirmationStatus confirmOpenSingleFile(LocalFile file, IExceptionHandler h) {
				return answer;
			}
		};
		// Returns the uuid-to-relative-path map, or null when the answer cancels.
		return new ShareSyncManager().syncSharePartially(ctx, service, home, status, resolver, filters, callback,
				new SingleFileOpenUICallback(null), handler, nodeUuid, 0);
	}

	/** SyncFileConflictDialog's answers by file name (true: keep local); a missing name cancels. */
	private static ISyncCallback conflictAnswers(Map<String, Boolean> keepLocal) {
		return new SyncCallbackImpl() {
			@Override
			public boolean resolveConflicts(ISyncResolutionQueue queue, IExceptionHandler h, FileSynchronizingThread thread,
					ISyncUICallback ui, String oldPrefix, String newPrefix) {
				// Only conflicting entries are touched, each marked as manually resolved toward
				// local or remote. The first conflicting name missing from the map ends the loop
				// with false, cancelling the run.
				for (SyncQueueEntry entry : queue.getAll()) {
					if (SyncStatusUtil.isInConflict(entry.getIndexedStatus())) {
						Boolean local = keepLocal.get(entry.getFile().getName());
						if (local == null) {
							return false;
						}
						entry.setIndexedStatus(local ? LOCAL_UPDATED_MANUALLY_RESOLVED : REMOTE_UPDATED_MANUALLY_RESOLVED);
					}
				}
				return true;
			}
		};
	}

	/** Stands in for ShareSyncDialog: its confirm (or cancel) button once the changes are listed; waits for the end. */
	private class Dialog implements ISyncUICallback, IClientEventListener {
		private final boolean confirm;
		/**
		 * Worker threads as the sync hands them over through addCallback; onEventFired answers all
		 * of them at once.
		 */
		private final List<ISyncThreadCallback> threads = new ArrayList<>();
		/**
		 * volatile because the flag may be set by the thread firing events and read by another
		 * calling isFinishedSuccessfully.
		 */
		private volatile boolean finished;

		Dialog(boolean confirm) {
			this.confirm = confirm;
			ctx.getPublisher().registerListener(this);
		}

		@Override
		@SuppressWarnings("unchecked")
		public Class<? extends IDefaultClientEvent>[] getEventTypes() {
			return new Class[] { ClientSyncConfirmationStartedEvent.class, ClientSyncSynchronizationFinishedEvent.class, ClientSyncShareUpToDateEvent.class };
		}

		@Override
		public void onEventFired(IDefaultClientEvent event) {
			if (event instanceof ClientSyncConfirmationStartedEvent) {
				// When confirmation starts, every collected thread is confirmed, or terminated
				// when the test chose cancel.
				threads.forEach(confirm ? ISyncThreadCallback::confirmSynchronization : ISyncThreadCallback::terminate);
			} else {
				// Both a finished event and an up-to-date event count as success.
				finished = true;
			}
		}

		@Override
		public void notifyUI() {
			try {
				// Waits up to a minute for each thread to end, then unregisters, so this Dialog
				// hears nothing from later runs.
				for (ISyncThreadCallback thread : threads) {
					((Thread) thread).join(60_000);
				}
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
			ctx.getPublisher().unregisterListener(this);
		}

		@Override
		public void addCallback(ISyncThreadCallback c) {
			threads.add(c);
		}

		@Override
		public boolean isFinishedSuccessfully() {
			return finished;
		}

		@Override
		public void setCloseOnSuccess(boolean cso) {
		}

		@Override
		public boolean getConfirmationDialogShown() {
			return false;
		}

		@Override
		public Component getComponent() {
			return null;
		}

		@Override
		public void setResolutionQueue(ISyncResolutionQueue q) {
		}
	}

	/** Another client puts the file into the home share (replacing one of the same name). */
	private void upload(String name, String content) throws Exception {
		IHttpUploadProcess upload = ctx.getServiceInstance(IHttpUploadProcess.class);
		// The overwrite strategy lets a name be uploaded again, replacing the server file, as the
		// conflict tests need.
		upload.setFileExistsStrategy(IFileExistsStrategy.STRATEGY_OVERWRITE);
		upload.upload(home.getUuid(), new File[] { write(elsewhere, name, content).toFile() }, 20);
	}

	private static Path write(Path dir, String name, String content) {
		try {
			// Missing folders are created first, so a file can go into a new subfolder such as
			// docs.
			Files.createDirectories(dir);
			return Files.writeString(dir.resolve(name), content);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private Map<String, Long> remote(String folderUuid) {
		// Maps each child name to its content length, with 0 for anything not a file node, such as
		// a folder; toMap throws if two children share a name.
		return ss.findChildren(folderUuid).stream()
				.collect(Collectors.toMap(INode::getName, n -> n instanceof IFileNode f ? f.getContentLength() : 0L));
	}

	/** The workspace's files and folders as the sync sees them (filtered names left out), sorted. */
	private List<String> local() throws Exception {
		// Lists only the workspace's top level and leaves out the same name prefixes the filters
		// skip.
		try (var files = Files.list(ws)) {
			return files.map(p -> p.getFileName().toString()).filter(n -> !n.startsWith(".") && !n.startsWith("__TMP_")).sorted().toList();
		}
	}
}
