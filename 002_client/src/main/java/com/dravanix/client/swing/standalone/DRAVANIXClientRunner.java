/*
 * Starts the standalone Swing client. It applies log settings, logs the runtime environment,
 * registers a URL stream handler factory and an icon font, sizes the frame, and then authenticates
 * against the endpoint taken from the client parameters. The nested callback is passed into
 * authentication and is also invoked here directly when authentication returns a context. The
 * callback builds the main panel and gives it to the standalone client. Before that, it creates a
 * share cache when success comes from a connection dialog for a user holding a given role.
 */
package com.dravanix.client.swing.standalone;

import com.dravanix.client.IClientContext;
import com.dravanix.client.Messages;
import com.dravanix.client.asynchronous.IResponseDelegate;
import com.dravanix.client.clients.builder.DRAVANIXClientBuilder;
import com.dravanix.client.parameters.IClientParamProvider;
import com.dravanix.client.swing.DRAVANIXClient;
import com.dravanix.client.swing.cache.ShareCache;
import com.dravanix.client.swing.dialog.connection.ConnectionDialog;
import com.dravanix.client.swing.log.LogSettings;
import com.dravanix.client.swing.panel.AbstractPanel;
import com.dravanix.client.swing.util.LookAndFeelUtil;
import com.dravanix.protocol.CustomURLStreamHandlerFactory;
import com.dravanix.service.IShareService;
import com.dravanix.util.Assert;
import com.dravanix.util.FileUtil;
import com.dravanix.util.HomeFolderUtil;

import java.io.IOException;
import java.net.URL;
import java.nio.file.Files;

import javax.swing.JDialog;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.NoArgsConstructor;
import lombok.extern.log4j.Log4j2;

import org.apache.commons.lang3.SystemUtils;
import org.apache.hc.core5.util.VersionInfo;
import org.springframework.util.StringUtils;

@Log4j2
@NoArgsConstructor(access = AccessLevel.PRIVATE)
public final class DRAVANIXClientRunner {

	/**
	 * standaloneClient must be non-null, and logSettings is dereferenced without a check. The log
	 * level is applied first so that the environment logging below honours it. The steps before
	 * the try block are outside its handler, so their exceptions reach the caller.
	 */
	public static void startDRAVANIXClientStandalone(final DRAVANIXClientStandalone standaloneClient, final IClientParamProvider clientParamProvider, final LogSettings logSettings) {
		Assert.notNull(standaloneClient, "client object must exist already");
		logSettings.applyLogLevel();
		logEnvironment();
		setUrlStreamHandlerFactory();
		LookAndFeelUtil.registerFontAwesome();
		standaloneClient.setFrameDimension(DRAVANIXClient.PREFERRED_DIMENSION);
		try {
			// When the requirements check fails, the method ends without authenticating or
			// building a panel.
			if (standaloneClient.checkStartupRequirements()) {
				IResponseDelegate<IClientContext> delegate = new ClientContextCallback(standaloneClient, clientParamProvider);
				String endpoint = clientParamProvider.getParameter("dravanixBaseUrl");
				// An empty endpoint only produces a warning; authentication is still attempted
				// with it.
				if (StringUtils.isEmpty(endpoint)) {
					log.warn("Base url parameter is not set or empty. Please ensure its provided by client parameter '{}'", "dravanixBaseUrl");
				}
				IClientContext context = standaloneClient.getAuthenticatedClient(endpoint, delegate);
				// A null context ends this method without building a panel.
				if (context != null) {
					log.info("Client context successfully created.");
					// With a null sender, the cache setup in onSuccess is skipped and only the
					// panel is built.
					delegate.onSuccess(context, null);
				}
			}
		} catch (Exception e) {
			log.error("Failed to start the application.", e);
			standaloneClient.getExceptionHandler().handleException(e);
		}
	}

	private static void logEnvironment() {
		log.info("{}", Messages.SYS_INIT_MESSAGES);
		log.info("Starting client in resolution ({})", DRAVANIXClient.PREFERRED_DIMENSION);
		log.info("Java version is: '{}/{}/{}/{}'", SystemUtils.JAVA_RUNTIME_NAME, SystemUtils.JAVA_RUNTIME_VERSION, SystemUtils.JAVA_VM_INFO, SystemUtils.JAVA_VENDOR);
		log.info("Current platform is: '{}/{}/{}' ({})", SystemUtils.OS_NAME, SystemUtils.OS_VERSION, SystemUtils.OS_ARCH, SystemUtils.JAVA_HOME);
		log.info("HttpClient version is: {}", VersionInfo.getSoftwareInfo("Apache-HttpClient", "org.apache.hc.client5", DRAVANIXClientRunner.class));
		log.info("System hostname is: {}", SystemUtils.getHostName());
		log.info("Language of user '{}' is: {}_{}", SystemUtils.USER_NAME, SystemUtils.USER_LANGUAGE, SystemUtils.USER_COUNTRY);
		log.info("Timezone of user '{}' is: {}", SystemUtils.USER_NAME, SystemUtils.USER_TIMEZONE);
		log.info("Directories for user '{}' are: USR_DIR: {}, HOME {}", SystemUtils.USER_NAME, SystemUtils.USER_DIR, SystemUtils.USER_HOME);
		// getUsableSpace falls back to the text unknown, so this log line never throws on an I/O
		// error.
		log.info("DRAVANIX Home '{}' (free: {})", HomeFolderUtil.getInstance().getHomeFolder(), getUsableSpace());
		log.info("Registering custom url stream factory");
	}

	/**
	 * The JVM allows this factory to be set only once and throws an Error on a second call.
	 * Catching it lets a restarted client keep the first factory instead of failing startup.
	 */
	private static void setUrlStreamHandlerFactory() {
		try {
			URL.setURLStreamHandlerFactory(new CustomURLStreamHandlerFactory());
		} catch (Error e) {
			log.info("Tried to redefine URLStreamHandlerFactory. This can occur if AWT thread is started once again", e);
		}
	}

	private static String getUsableSpace() {
		String usage = "unknown";
		try {
			// Reads the usable bytes of the file store holding the home folder and formats them
			// with FileUtil.
			usage = FileUtil.bytesToString(Files.getFileStore(HomeFolderUtil.getInstance().getHomeFolder().toPath()).getUsableSpace());
		} catch (IOException e) {
			log.warn("Can not determine usable space on home holder '{}'", HomeFolderUtil.getInstance().getHomeFolder().getAbsolutePath(), e);
		}
		return usage;
	}

	/**
	 * The generated constructor takes the standalone client and the parameter provider, in field
	 * order.
	 */
	@AllArgsConstructor
	private static class ClientContextCallback implements IResponseDelegate<IClientContext> {

		private static final long TIMEOUT_BETWEEN_SESSION_RESETS_MINUTES = 10L;

		private DRAVANIXClientStandalone standaloneClient;

		private IClientParamProvider clientParamProvider;

		@Override
		public void onFailure(final int code, final Exception exception, final String message) {
			log.error("Unable to start client context. Failure code [{}]", code, exception);
		}

		@Override
		public void onSuccess(final IClientContext context, final JDialog sender) {
			// The instanceof test is false for a null sender, so the direct call from the runner
			// skips this block.
			if (sender instanceof ConnectionDialog && context.getUser().isMemberOfRole("config.group.datarooms")) {
				// The cache is created at most once per context; a context that already has one
				// keeps it.
				if (context.getShareCache() == null) {
					log.debug("Initializing share cache");
					IShareService service = context.getServiceInstance(IShareService.class);
					context.setShareCache(new ShareCache(service, context));
				}
				((ConnectionDialog) sender).loadCacheAndIndicateOnScreen();
			}
			// Catches Throwable so a failed panel build is logged and reported through the exception
			// handler instead of propagating to the calling thread.
			try {
				AbstractPanel panel = DRAVANIXClientBuilder.createPanel(context, clientParamProvider);
				this.standaloneClient.execute(panel);
			} catch (Throwable e) {
				log.error("Unable to create mandatory client panel", e);
				this.standaloneClient.getExceptionHandler().handleException(e instanceof Exception ? (Exception) e : new IllegalStateException("Unable to create mandatory client panel", e));
			}
		}
	}
}
