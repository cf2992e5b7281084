package com.dravanix.testsupport;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dravanix.client.ClientContextImpl;
import com.dravanix.client.IClientContext;
import com.dravanix.client.connect.HttpConnectionDefinition;
import com.dravanix.client.event.AbstractClientEventListener;
import com.dravanix.client.event.IClientEventListener;
import com.dravanix.client.event.IDefaultClientEvent;
import com.dravanix.client.swing.cache.ServiceWrapper;
import com.dravanix.client.swing.cache.ShareCache;
import com.dravanix.client.swing.share.ShareUI;
import com.dravanix.client.sync.filtering.FilesSyncFilterChain;
import com.dravanix.model.IFolder;
import com.dravanix.model.INode;
import com.dravanix.model.IShare;
import com.dravanix.security.UsernameAndPasswordCredentials;
import com.dravanix.service.IAccountService;
import com.dravanix.service.IDeliveryService;
import com.dravanix.service.IShareService;
import com.dravanix.service.transfer.http.IHttpUploadProcess;
import com.dravanix.stub.StubServer;
import com.dravanix.stub.Store;
import com.dravanix.util.HashUtil;
import com.dravanix.util.SecuPassUtil;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.io.InputStream;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.stream.Stream;

/**
 * The stand-in server, started in the test JVM once on a free port, and logins against it the way the
 * login dialog does them. The client home and user.home point at a temp folder (LocalConfig). Besides alice and bob the
 * stand-in knows the fresh users user1..user200 (password = name, alice's roles), handed out by newUser().
 */
public final class StandIn {

	private static final int FRESH_USERS = 200;
	private static final AtomicInteger lastUser = new AtomicInteger();
	private static String url;

	private StandIn() {
	}

	/** The stand-in's base URL; starts it and sets the client home on the first call. */
	public static synchronized String url() {
		if (url == null) {
			try {
				LocalConfig.useTempHome();
				Properties settings = new Properties();
				try (InputStream in = Store.class.getResourceAsStream("/stub-server.properties")) {
					settings.load(in);
				}
				for (int i = 1; i <= FRESH_USERS; i++) {
					settings.setProperty("user.user" + i + ".password", "user" + i);
					settings.setProperty("user.user" + i + ".email", "user" + i + "@example.com");
					settings.setProperty("user.user" + i + ".roles", settings.getProperty("user.alice.roles"));
				}
				// an unfinished upload idle this long counts as paused, to be offered again at the next start
				settings.setProperty("upload.paused.after.seconds", "3");
				Path settingsFile = Files.createTempFile("stub-server", ".properties");
				try (Writer out = Files.newBufferedWriter(settingsFile)) {
					settings.store(out, null);
				}
				url = "http://localhost:" + StubServer.start(0, new Store(settingsFile)).getAddress().getPort();
			} catch (Exception e) {
				throw new IllegalStateException("The stand-in did not start", e);
			}
		}
		return url;
	}

	/** A user nobody has used yet (no SecuPass, only his home share); his password is his name. */
	public static String newUser() {
		url();
		return "user" + lastUser.incrementAndGet();
	}

	/** Logs a new user in (see newUser and login). */
	public static IClientContext loginNewUser() throws Exception {
		String user = newUser();
		return login(user, user);
	}

	/** A context for the user, not yet logged in: its first server call logs in (AuthenticationRunner.doAuthentication). */
	public static IClientContext context(String username, String password) throws Exception {
		return new ClientContextImpl(ClientContextImpl.getStaticConfigManager(),
				new HttpConnectionDefinition(url(), new UsernameAndPasswordCredentials(username, password)));
	}

	/** Logs the user in and gives the context its share cache, as the login dialog's callback does. */
	public static IClientContext login(String username, String password) throws Exception {
		IClientContext ctx = context(username, password);
		ctx.getUser(true);
		ctx.setShareCache(new ShareCache(ctx.getServiceInstance(IShareService.class), ctx));
		return ctx;
	}

	/** Gives the logged-in user a SecuPass key pair and unlocks it, as the activation dialog does (level-20 transfers need it). */
	public static void secuPass(IClientContext ctx, String secuPass) throws Exception {
		activateSecuPass(ctx, secuPass);
		ctx.getUser(true);
		ctx.enableSecuPass(secuPass);
	}

	/** Activates SecuPass for the logged-in user as RegisterPanel does: a new key pair, registered with the account service. */
	public static void activateSecuPass(IClientContext ctx, String secuPass) throws Exception {
		ctx.getServiceInstance(IAccountService.class).registerKeyPairForLoggedInUser(
				SecuPassUtil.generateKeyPairDTO(secuPass, HashUtil.generateSalt128BitBase64Encoded()));
	}

	/** The logged-in user's home share. */
	public static IShare home(IClientContext ctx) {
		return ctx.getServiceInstance(IShareService.class).findHomeShareOfLoggedInUser();
	}

	/** The shares tab's caching ServiceWrapper for the context. */
	public static ServiceWrapper wrapper(IClientContext ctx) {
		return new ServiceWrapper(ctx, ctx.getServiceInstance(IShareService.class), true);
	}

	/** The node of that name in the folder, as the server lists it. */
	public static INode child(IClientContext ctx, String folderUuid, String name) {
		return ctx.getServiceInstance(IShareService.class).findChildren(folderUuid).stream().filter(n -> n.getName().equals(name)).findFirst().orElseThrow();
	}

	/**
	 * The shares tab of the context without its Swing content (create() needs a display): its getService() is
	 * the tab's ServiceWrapper, and a ShareContainer built on it gives a UIActionHandler.
	 */
	public static ShareUI shareUI(IClientContext ctx) {
		// ShareUI installs a JVM-wide uncaught-exception handler that shows dialogs; keep the test JVM's own
		Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
		ShareUI ui = new ShareUI((ClientContextImpl) ctx, null, url(), new FilesSyncFilterChain());
		Thread.setDefaultUncaughtExceptionHandler(handler);
		return ui;
	}

	/** Sends the file as a delivery to one recipient, as the Send tab does (subject "subject"); returns the delivery's uuid. */
	public static String deliver(IClientContext sender, int level, Path file, String body, String recipient) throws Exception {
		return deliveryOf(sender, sender.getServiceInstance(IHttpUploadProcess.class)
				.uploadAndDeliver(new File[] { file.toFile() }, level, body, "subject", List.of(recipient), 7L * 24 * 3600 * 1000).getTargetFolderUuid());
	}

	/** The uuid of the (first) delivery of the delivery share on the folder the sender's upload went to. */
	public static String deliveryOf(IClientContext sender, String targetFolderUuid) {
		String share = sender.getServiceInstance(IShareService.class).findShareByFolder(targetFolderUuid).getUuid();
		return sender.getServiceInstance(IDeliveryService.class).findDeliveriesByShare(share).iterator().next().getUuid();
	}

	/** Writes the file "content of <name>" into dir and uploads it to the folder at the level; returns its node. */
	public static INode upload(IClientContext ctx, IFolder folder, int level, Path dir, String name) throws Exception {
		File file = Files.writeString(dir.resolve(name), "content of " + name).toFile();
		ctx.getServiceInstance(IHttpUploadProcess.class).upload(folder.getUuid(), new File[] { file }, level);
		return child(ctx, folder.getUuid(), name);
	}

	/** A listener that hands the events of the type to the action. */
	public static <E extends IDefaultClientEvent> IClientEventListener listener(Class<E> type, Consumer<? super E> action) {
		return new AbstractClientEventListener() {
			@Override
			@SuppressWarnings("unchecked")
			public Class<? extends IDefaultClientEvent>[] getEventTypes() {
				return new Class[] { type };
			}

			@Override
			public void onEventFired(IDefaultClientEvent event) {
				action.accept(type.cast(event));
			}
		};
	}

	/** The component and all components inside it, each container before its children, in the order they were added. */
	public static Stream<Component> components(Component component) {
		return Stream.concat(Stream.of(component),
				component instanceof Container container ? Arrays.stream(container.getComponents()).flatMap(StandIn::components) : Stream.empty());
	}

	/** Registers such a listener with the context's publisher. */
	public static <E extends IDefaultClientEvent> void on(IClientContext ctx, Class<E> type, Consumer<? super E> action) {
		ctx.getPublisher().registerListener(listener(type, action));
	}

	/** Waits up to 6 s for the condition, then asserts it. */
	public static void await(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
			Thread.sleep(20);
		}
		assertTrue(condition.getAsBoolean());
	}
}
