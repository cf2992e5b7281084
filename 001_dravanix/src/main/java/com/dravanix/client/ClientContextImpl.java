/*
 * Holds one client's state for talking to the server: the authentication with its connection
 * definition and HTTP client, a service factory built on this context, the cached logged-in user,
 * the private key and the temporary folders. The config manager is a static field shared by every
 * instance and guarded by the class lock. Once set, no other manager can replace it. The
 * constructor schedules two background tasks on a one-thread scheduler: a server ping and a search
 * for paused upload tickets. close releases the HTTP client and stops the scheduler and the shared
 * thread pool. Most getters create their value lazily on first call.
 */
package com.dravanix.client;

import com.dravanix.async.ThreadPool;
import com.dravanix.async.thread.IExceptionHandler;
import com.dravanix.async.thread.RunnableInvoker;
import com.dravanix.client.authentication.Authentication;
import com.dravanix.client.authentication.AuthenticationFactory;
import com.dravanix.client.connect.IConnectionDefinition;
import com.dravanix.client.connect.proxy.DefaultProxyResolver;
import com.dravanix.client.connect.proxy.IProxyResolver;
import com.dravanix.client.event.ClientEventPublisherImpl;
import com.dravanix.client.event.IClientEventPublisher;
import com.dravanix.client.event.impl.ClientEventUploadPaused;
import com.dravanix.client.event.impl.ClientEventUploadResumeAllowed;
import com.dravanix.client.event.impl.ClientEventUploadStarted;
import com.dravanix.client.exception.BasicAuthenticationRuntimeException;
import com.dravanix.client.exception.NewPasswordRequiredException;
import com.dravanix.config.dao.PropertiesConfigDAO;
import com.dravanix.config.manager.ConfigManagerImpl;
import com.dravanix.config.manager.IConfigManager;
import com.dravanix.config.resource.ConfigTypeFactory;
import com.dravanix.config.resource.XMLConfigDefinitionResource;
import com.dravanix.content.ContentReferenceResolver;
import com.dravanix.content.IContentReferenceResolverAware;
import com.dravanix.crypto.DefaultCryptoFactory;
import com.dravanix.crypto.ICryptoFactory;
import com.dravanix.dto.UserDTO;
import com.dravanix.exception.localization.ExceptionLocalizerFinder;
import com.dravanix.model.transfer.IUploadTicket;
import com.dravanix.resolver.FileResourceResolver;
import com.dravanix.security.AccessManagerImpl;
import com.dravanix.security.IAccessManager;
import com.dravanix.service.IAccountService;
import com.dravanix.service.IConfigService;
import com.dravanix.service.IConnectionService;
import com.dravanix.service.IKeyService;
import com.dravanix.service.IService;
import com.dravanix.service.IUploadService;
import com.dravanix.service.ServiceFactory;
import com.dravanix.service.encryption.IEncryptionComposite;
import com.dravanix.util.Assert;
import com.dravanix.util.HomeFolderUtil;
import com.dravanix.util.SecurityUtil;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import lombok.Getter;
import lombok.Setter;
import lombok.Synchronized;
import lombok.extern.log4j.Log4j2;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.StopWatch;
import org.apache.hc.client5.http.impl.classic.CloseableHttpClient;
import org.apache.hc.core5.http.ClassicHttpRequest;
import org.apache.hc.core5.http.ClassicHttpResponse;
import org.springframework.remoting.RemoteAccessException;
import org.springframework.remoting.RemoteConnectFailureException;

/**
 * This context holds all the information, which are relevant to one specific client. E.g. the cache for
 * shares.
 *
 */
@Log4j2
public class ClientContextImpl implements IClientContext, IContentReferenceResolverAware {

  public static final String DRAVANIX_CLIENT_CONNECTION_TIMEOUTMS_CONFIG_KEY = "dravanix.client.connection.timeoutms";

  private static final long serialVersionUID = -5504370168404962166L;

  /**
   * Has one thread, so the ping and the ticket search never run at the same time; a slow ping
   * delays the next search.
   */
  @Getter
  private final transient ScheduledExecutorService scheduledPool;

  /**
   * Shared across all contexts in the JVM. It is set through setConfigManager or built from the
   * client properties file by getStaticConfigManager.
   */
  private static IConfigManager staticConfigManager;

  @Getter
  private IClientEventPublisher publisher = new ClientEventPublisherImpl();

  /**
   * Keeps the exception handler that getExceptionHandler and setExceptionHandler read and replace.
   */
  @Getter
  private RunnableInvoker runnableInvoker = new RunnableInvoker();

  @Getter
  private ExceptionLocalizerFinder exceptionLocalizer = new ExceptionLocalizerFinder();

  /**
   * Cache filled by reloadUser. Null means not loaded yet or no user logged in, and getUser
   * reloads while it stays null.
   */
  private UserDTO loggedInUser;

  private ICryptoFactory cryptoFactory;

  private IAccessManager accessManager;

  @Setter
  private File tmpUploadHome;

  @Setter
  private File tmpDownloadHome;

  private ServiceFactory serviceFactory;

  /**
   * Lombok computes this once, on the first call of its getter, through the config service and
   * caches it. Later config changes are not seen.
   */
  @Getter(lazy = true)
  private final int maxSizeDataroom = getMaxDataroomSize();

  private String pemFormattedPrivateKey;

  @Getter
  @Setter
  private IShareCache shareCache = null;

  /**
   * The constructor calls getProxyResolver before this setter can run, so the first authentication
   * always uses the default resolver. A resolver set later affects only authentications built by
   * setConnectionDefinition.
   */
  @Setter
  private IProxyResolver proxyResolver;

  /**
   * Replaced as a whole by setConnectionDefinition; every request and HTTP client lookup goes
   * through the current one.
   */
  private transient Authentication authentication;

  /**
   * Passing null leaves any existing static config manager in place, or lets the default one be
   * built on first use.
   */
  public ClientContextImpl(IConnectionDefinition connectionDefinition) {
    this(null, connectionDefinition);
  }

  /**
   * Order matters here. The config manager must be settled before getProxyResolver reads it. The
   * service factory must exist before the two task constructors, which fetch their services from
   * it.
   */
  public ClientContextImpl(IConfigManager configManager, IConnectionDefinition connectionDefinition) {
    setConfigManager(configManager);
    this.authentication = AuthenticationFactory.getAuthentication(connectionDefinition, getProxyResolver());
    serviceFactory = new ServiceFactory(this);
    scheduledPool = Executors.newScheduledThreadPool(1);
    // First ping after one minute, then every five minutes.
    scheduledPool.scheduleAtFixedRate(new KeepAliveRunnable(), 1, 5, TimeUnit.MINUTES);
    // The first run is after 1 minute, then every minute. Both run() methods catch their exceptions:
    // under scheduleAtFixedRate, one escaping would stop all later runs of that task.
    scheduledPool.scheduleAtFixedRate(new SearchForPausedUploadTicketsRunnable(), 1, 1, TimeUnit.MINUTES);
    log.debug("Registering keep alive (server pinging) with an initial delay of 1 minute and a period of 5 minutes");
  }

  /**
   * Uses the same class lock as setConfigManager, so building and setting cannot interleave. When
   * nothing is set, it builds an XML-defined manager backed by the client.properties file in the
   * client home's properties folder and initializes it once.
   */
  public static synchronized IConfigManager getStaticConfigManager() {
    if (staticConfigManager == null) {
      ConfigTypeFactory configTypeFactory = new ConfigTypeFactory();
      XMLConfigDefinitionResource configDefinitionResource = new XMLConfigDefinitionResource();
      configDefinitionResource.setConfigTypeFactory(configTypeFactory);
      configDefinitionResource.setResourceResolver(new FileResourceResolver());
      staticConfigManager = new ConfigManagerImpl();
      staticConfigManager.setConfigDefinitionResource(configDefinitionResource);
      Path propertiesPath = HomeFolderUtil.getInstance().getClientHomeFolder()
          .resolve("properties").resolve("client.properties");
      log.debug("Resolving properties from {}", propertiesPath);
      PropertiesConfigDAO dao = new PropertiesConfigDAO();
      dao.setPropertiesFile(propertiesPath);
      staticConfigManager.setConfigDAO(dao);
      staticConfigManager.initialize();
    }
    return staticConfigManager;
  }

  /**
   * getHttpClient may first build a client through reinitHttpClient when none exists.
   */
  @Override
  public void close() throws IOException {
    try {
      CloseableHttpClient httpClient = getHttpClient();
      if (httpClient != null) {
        httpClient.close();
      }
    } finally {
      // The finally runs even when closing the client throws. The shared thread pool it stops is
      // also used by the runnable invokers of other contexts.
      scheduledPool.shutdown();
      ThreadPool.INSTANCE.shutdown();
    }
  }

  @Override
  public IConnectionDefinition getConnectionDefinition() {
    return authentication.getConnectionDefinition();
  }

  /**
   * Builds a fresh authentication with the current proxy resolver; the connection definition
   * getter then reports this one.
   */
  public void setConnectionDefinition(IConnectionDefinition def) {
    authentication = AuthenticationFactory.getAuthentication(def, getProxyResolver());
  }

  /**
   * Precondition: loggedInUser is loaded. The account service decides, and the exception tells the
   * caller a new password must be set first.
   */
  private void checkForceNewPassword() throws NewPasswordRequiredException {
    Assert.notNull(loggedInUser, "Logged in user must be loaded to check force new password!");
    boolean isForcedToSetNewPassword = getServiceInstance(IAccountService.class).isForcedToSetNewPassword(loggedInUser);
    log.debug("Checking if new password is required for user '{}'", loggedInUser.getAddress());
    if (isForcedToSetNewPassword) {
      throw new NewPasswordRequiredException();
    }
  }

  /**
   * Any failure is wrapped in SecuPassException with a fixed message and the original as cause.
   */
  @Override
  public void enableSecuPass(String secuPassRaw) throws SecuPassException {
    IEncryptionComposite encryptionComposite = getServiceInstance(IEncryptionComposite.class);
    try {
      encryptionComposite.enableSecuPass(secuPassRaw);
      log.debug("Successfully enabled SecuPassKey");
    } catch(Exception exc) {
      throw new SecuPassException("Enabling secupass failed", exc);
    }
  }

  /**
   * Unlike enableSecuPass, the wrapper keeps the cause's own message.
   */
  @Override
  public void enableSecuPassAndUpdateSecuPassIfRequired(String secuPassRaw) throws SecuPassException {
    IEncryptionComposite encryptionComposite = getServiceInstance(IEncryptionComposite.class);
    try {
      encryptionComposite.enableSecuPassAndUpdateSecuPassIfRequired(secuPassRaw);
      log.info("Enabled SecuPass in Context. E2E-Encryption active.");
    } catch (Exception e) {
      throw new SecuPassException(e.getMessage(), e);
    }
  }

  /**
   * Reads the authentication's current client directly. Unlike getHttpClient, it does not create
   * one when none exists yet.
   */
  @Override
  public ClassicHttpResponse execute(ClassicHttpRequest request) throws IOException {
    Assert.notNull(request, "request must be defined to get executed.");
    log.debug("Executing http request to host: '{}'", request.getRequestUri());
    return authentication.getHttpClient().execute(authentication.getHost(), request);
  }

  /**
   * Built once with the user known at that moment, which may load the user. A later change of user
   * does not rebuild it.
   */
  @Override
  public IAccessManager getAccessManager() {
    if (accessManager == null) {
      IKeyService keyService = serviceFactory.getServiceInstance(IKeyService.class);
      accessManager = new AccessManagerImpl(getCryptoFactory(), keyService, getUser());
    }
    return accessManager;
  }

  /**
   * On first use, a random UUID is generated and saved under dravanix.client.id in the static
   * config manager. Later calls return that same value.
   */
  @Override
  public String getClientIdentifier() {
    String clientIdentifier = getStaticConfigManager().findValue("dravanix.client.id");
    if (clientIdentifier == null) {
      clientIdentifier = UUID.randomUUID().toString();
      getStaticConfigManager().saveValue("dravanix.client.id", clientIdentifier);
      log.debug("Setting clientIdentifier to : {}", clientIdentifier);
    }
    return clientIdentifier;
  }

  @Override
  synchronized public IConfigManager getConfigManager() {
    return getStaticConfigManager();
  }

  /**
   * Sets the config manager at application start, reconfiguring the context
   * @param configManager to be set
   */
  synchronized public void setConfigManager(IConfigManager configManager) {
    // The class lock matches getStaticConfigManager, since the field is shared by all instances.
    synchronized (ClientContextImpl.class) {
      if (configManager != null) {
        log.debug("Setting config manager '{}' in client context", configManager.getClass().getSimpleName());
        if (ClientContextImpl.staticConfigManager != null) {
          log.debug("Config manager was already defined");
          if (!ClientContextImpl.staticConfigManager.equals(configManager)) {
            throw new IllegalStateException("Config manager already set. Cannot overwrite!");
          }
        }
        ClientContextImpl.staticConfigManager = configManager;
      }
    }
  }

  @Override
  public ICryptoFactory getCryptoFactory() {
    if (cryptoFactory == null) {
      cryptoFactory = new DefaultCryptoFactory();
      log.debug("Instancing new crypto factory [{}] in client context ", cryptoFactory.getClass().getSimpleName());
    }
    return cryptoFactory;
  }

  @Override
  public IExceptionHandler getExceptionHandler() {
    return runnableInvoker.getExceptionHandler();
  }

  /**
   * Null restores the default handler, which rethrows any task exception as
   * DRAVANIXInvokerRuntimeException.
   */
  public void setExceptionHandler(IExceptionHandler exceptionHandler) {
    getRunnableInvoker().setExceptionHandler(exceptionHandler);
  }

  /**
   * reinitHttpClient only logs its failures, so this can still return null when authentication
   * could not complete.
   */
  @Override
  public CloseableHttpClient getHttpClient() {
    if (authentication.getHttpClient() == null) {
      log.info("HTTP client is not initialized yet. Creating a new HTTP client...");
      reinitHttpClient();
    }
    return authentication.getHttpClient();
  }

  /**
   * IOException and URISyntaxException are logged, not thrown. Callers learn of a failure only
   * from a still-missing client.
   */
  public void reinitHttpClient() {
    try {
      authentication.reinitHttpClient(this);
    } catch (IOException e) {
      log.error("Could not send request in order to authenticate.", e);
    } catch (URISyntaxException e) {
      log.error("URI for authentication could not be built.", e);
    }
  }

  /**
   * The value is cast to Integer and unboxed. A missing value throws NullPointerException, and a
   * value of another type throws ClassCastException.
   */
  public int getMaxDataroomSize() {
    IConfigService configService = getServiceInstance(IConfigService.class);
    return (Integer) configService.findValue("dravanix.shares.maximum.size.dataroom");
  }

  public int getDeliveryMaxBodySize() {
    IConfigService configService = getServiceInstance(IConfigService.class);
    return (Integer) configService.findValue("dravanix.delivery.body.maxsize");
  }

  /**
   * Warns on a null or empty key but still returns it as stored.
   */
  @Override
  public String getPEMFormattedPrivateKey() {
    if(StringUtils.isEmpty(pemFormattedPrivateKey)) {
      log.warn("Requesting not defined pem formatted private key from client context.");
    }
    return pemFormattedPrivateKey;
  }

  /**
   * Stores any value, including null or empty. Only the first part is logged: abbreviate to width
   * ten keeps seven characters plus "...", so "ABCDEFGHIJKL" logs as "ABCDEFG...".
   */
  @Override
  public void setPEMFormattedPrivateKey(String pemFormattedPrivateKey) {
    this.pemFormattedPrivateKey = pemFormattedPrivateKey;

    if(StringUtils.isEmpty(pemFormattedPrivateKey)) {
      log.warn("Private key removed from client context, since a undefined private key was provided.");
    } else {
      log.info("New private key registered in client context: '{}'", StringUtils.abbreviate(pemFormattedPrivateKey, 10));
    }
  }

  /**
   * Lazily creates a default resolver from the shared config manager unless one was set.
   */
  @Override
  public IProxyResolver getProxyResolver() {
    if (proxyResolver == null) {
      this.proxyResolver = new DefaultProxyResolver(getConfigManager());
      log.debug("No proxy resolver initialized yet. Setting default.");
    }
    return proxyResolver;
  }

  @Override
  public <T extends IService> T getServiceInstance(Class<T> aClass) {
    return serviceFactory.getServiceInstance(aClass);
  }

  @Override
  public File getTmpDownloadHome() {
    // Defaults to the client temporary download folder from HomeFolderUtil unless a folder was
    // set.
    if (tmpDownloadHome == null) {
      tmpDownloadHome = HomeFolderUtil.getInstance().getClientTmpDownloadFolder().toFile();
    }
    return tmpDownloadHome;
  }

  @Override
  public File getTmpUploadHome() {
    // Defaults to the client temporary upload folder from HomeFolderUtil unless a folder was set.
    if (tmpUploadHome == null) {
      tmpUploadHome = HomeFolderUtil.getInstance().getClientTmpUploadFolder().toFile();
    }
    return tmpUploadHome;
  }

  /**
   * Holds the instance lock and then, inside getUser(boolean), Lombok's private lock. Callers
   * asking for a refresh take only the private lock.
   */
  @Override
  public synchronized UserDTO getUser() {
    return getUser(false);
  }

  @Override
  @Synchronized
  public UserDTO getUser(boolean refresh) {
    // Loads only when nothing is cached or a refresh is asked for. Each load that finds a user
    // also re-checks the forced password change and throws NewPasswordRequiredException when it
    // is required; with no user, null is returned.
    if (loggedInUser == null || refresh) {
      reloadUser();
      if (loggedInUser != null) {
        checkForceNewPassword();
      }
    }
    return loggedInUser;
  }

  /**
   * A null result from the service overwrites the cache, so the next getUser call asks the server
   * again. Any exception is wrapped in BasicAuthenticationRuntimeException.
   */
  private void reloadUser() {
    IAccountService service = getServiceInstance(IAccountService.class);
    try {
      loggedInUser = (UserDTO) service.findLoggedInUser();
      if (loggedInUser == null) {
        log.warn("Logged in user is reset to undefined. Every user context is no longer active.");
      } else {
        log.info("Reloaded user '{}'", loggedInUser.getAddress());
      }
    } catch (Exception exc) {
      log.warn("Can not reload user", exc);
      throw new BasicAuthenticationRuntimeException("Could not load logged in user from server. Please restart client.", exc);
    }
  }

  public void setContentReferenceResolver(ContentReferenceResolver resolver) {
    // no-op
  }

  /**
   * Scheduled server ping. It uses the outer context's user and services.
   */
  private class KeepAliveRunnable implements Runnable {

    private IConnectionService connectionService;

    /**
     * The connection service is fetched once, when the constructor schedules the task.
     */
    private KeepAliveRunnable() {
      this.connectionService = getServiceInstance(IConnectionService.class);
    }

    private boolean isKeepAliveRequired() {
      // getUser() may load from the server. It runs inside the try in run(), so its exceptions
      // are logged there.
      if (getUser() == null) {
        log.info("No user loaded, skipping pinging server (keep alive)");
        return false;
      }
      // Anonymous users are not pinged. The second getUser call returns the user cached by the
      // first.
      boolean isAnonymous = SecurityUtil.isAnonymousUser(getUser());
      return !isAnonymous;
    }

    @Override
    public void run() {
      try {
        if (!isKeepAliveRequired()) {
          log.info("Pinged if server us skipped, because nobody is authenticated yet");
          return;
        }

        // Times only the connection test itself, for the log line.
        StopWatch stopWatch = StopWatch.createStarted();
        String testConnection = connectionService.testConnection();
        stopWatch.stop();
        log.info("Pinged server with result '{}' (in {} ms)", testConnection, stopWatch.getTime());
      } catch (RemoteConnectFailureException e) {
        log.error("Pinging server failed due connection was refused", e);
      } catch (RemoteAccessException e) {
        log.error("302 (redirect) returned while pinging server, will be ignored.", e);
      } catch (Exception e) {
        log.error("Unspecified error during pinging server", e);
      }
    }
  }

  /**
   * Scheduled search for this client's paused uploads. It turns each one found into client events.
   */
  private class SearchForPausedUploadTicketsRunnable implements Runnable {

    private IUploadService uploadService;

    private SearchForPausedUploadTicketsRunnable() {
      this.uploadService = getServiceInstance(IUploadService.class);
    }

    @Override
    public void run() {
      log.info("Searching for paused uploadtickets");
      // Runs each minute. Any exception here is logged, and later searches still run.
      try {
        // Filters by this installation's client identifier, which may create and save that
        // identifier on first run.
        List<IUploadTicket> shareUploadTickets = uploadService.findPausedShareUploadTicketsByLoggedInUserAndClient(getClientIdentifier());
        // For each ticket, three events are published in fixed order: resume allowed and started
        // with the ticket, then paused with its UUID. An empty list publishes nothing.
        for (IUploadTicket shareUploadTicket : shareUploadTickets) {
          publisher.publish(new ClientEventUploadResumeAllowed(0, shareUploadTicket));
          publisher.publish(new ClientEventUploadStarted(0, shareUploadTicket));
          publisher.publish(new ClientEventUploadPaused(0, shareUploadTicket.getUuid()));
        }
      } catch (Exception e) {
        log.error("Searching for paused uploadtickets failed", e);
      }
    }
  }
}
