/*
 * Produces an authenticated client context for the standalone Swing client. It tries a session id
 * passed as a parameter first, then SSO when the platform is Windows and the user's connection
 * settings enable it, and finally a login dialog. getAuthenticatedClient is the entry point. SSO
 * and dialog logins run through doAuthentication on the thread pool, which checks the context with
 * authenticate, stores it with setClient and reports through an IResponseDelegate. One
 * ConnectionDialog is created lazily and reused, and cancelling or closing it ends the process.
 */
package com.dravanix.client.swing.standalone.base;

import com.dravanix.async.ThreadPool;
import com.dravanix.client.ClientContextImpl;
import com.dravanix.client.IClientContext;
import com.dravanix.client.Messages;
import com.dravanix.client.asynchronous.IResponseDelegate;
import com.dravanix.client.authentication.Authentication;
import com.dravanix.client.authentication.SsoAuthentication;
import com.dravanix.client.authentication.UsernameAndPasswordAuthentication;
import com.dravanix.client.clients.parameters.InstallParameterReader;
import com.dravanix.client.connect.HttpConnectionDefinition;
import com.dravanix.client.connect.IConnectionDefinition;
import com.dravanix.client.connect.proxy.DefaultProxyResolver;
import com.dravanix.client.connect.proxy.IProxyResolver;
import com.dravanix.client.connect.proxy.IUserConnectionSettings;
import com.dravanix.client.event.AbstractClientEventListener;
import com.dravanix.client.event.ClientWindowMinimizeEvent;
import com.dravanix.client.event.ClientWindowRestoreEvent;
import com.dravanix.client.event.IClientEventPublisher;
import com.dravanix.client.event.IDefaultClientEvent;
import com.dravanix.client.exception.BasicAuthenticationException;
import com.dravanix.client.exception.NewPasswordRequiredException;
import com.dravanix.client.exception.SsoAuthenticationException;
import com.dravanix.client.parameters.IClientParamProvider;
import com.dravanix.client.swing.crossplatform.CrossplatformUtil;
import com.dravanix.client.swing.dialog.DisplayMessagesDialog;
import com.dravanix.client.swing.dialog.connection.ConnectionDialog;
import com.dravanix.client.swing.dialog.connection.ConnectionSettings;
import com.dravanix.client.swing.util.SettingsUtil;
import com.dravanix.config.manager.IConfigManager;
import com.dravanix.dto.UserDTO;
import com.dravanix.security.SessionIdCredentials;
import com.dravanix.security.SsoCredentials;
import com.dravanix.util.SecurityUtil;

import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.swing.JDialog;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.extern.log4j.Log4j2;

import org.apache.commons.lang3.StringUtils;
import org.apache.hc.client5.http.HttpHostConnectException;

@Log4j2
public abstract class AuthenticationRunner extends BasePanelRunner {

	/**
	 * Config manager from the static client context. It is passed to the installer reader, the
	 * proxy resolver, the dialog and each context built here.
	 */
	protected final IConfigManager configManager = ClientContextImpl.getStaticConfigManager();
	/**
	 * Field initializers run in declaration order, so configManager is already set when this
	 * resolver is built from it.
	 */
	private final IProxyResolver proxyResolver = new DefaultProxyResolver(configManager);;
   
	/**
	 * Null until askUserForLoginInformation first runs. doAuthentication checks it to decide
	 * whether to hand the dialog to the success callback, dispose it and re-enable it.
	 */
	@Getter
	private ConnectionDialog dialog;

	/**
	 * Saves installer parameters into the config during construction, before any login step reads
	 * connection or SSO settings from it.
	 */
	public AuthenticationRunner(IClientParamProvider paramProvider) {
		super(paramProvider);

		loadInstallerParameters();
	}

	private void loadInstallerParameters() {
		InstallParameterReader installParameterReader = new InstallParameterReader(configManager);
		installParameterReader.saveConfig();
	}

	/**
	 * Returns false only when the context has no user. A required new password is passed on as
	 * NewPasswordRequiredException. The other exceptions thrown inside the try are caught below as
	 * well, so callers get the "Login forced" message. Only a host-connect or SSL cause adds a
	 * connection-issue text.
	 */
	private static boolean authenticate(IClientContext ctx) throws BasicAuthenticationException, SsoAuthenticationException {
		log.info("Checking if user is already authenticated...");
		
		UserDTO user;
		try {
			user = ctx.getUser(true);
			if (user == null) {
				return false;
			}

			// A user who is still anonymous means the credentials were not accepted. The
			// credentials type picks the exception, but both are caught below and thrown again
			// with the "Login forced" text.
			boolean isAuthenticated = !SecurityUtil.isAnonymousUser(user);

			if (!isAuthenticated) {
				String msg = "User is still anonymous user.";
				if (ctx.getConnectionDefinition().getCredentials() instanceof SsoCredentials) {
					msg += " SSO failed.";
					throw new SsoAuthenticationException(msg, null);	
				} else {
					throw new BasicAuthenticationException(msg, null);
				}				
			}

			log.info("Found already authenticated user '{}' in client context", user.getUsername());
			return true;
		} catch (NewPasswordRequiredException e) {
			throw e;
		} catch (Exception e) {
			String issue = null;
			log.debug("Error during authentication: ", e);
			// Only these three cause types, checked one level deep, fill the issue. For example, a
			// wrapped SSLHandshakeException makes doAuthentication show the server-error message
			// built from this text.
			if (e.getCause() instanceof HttpHostConnectException || e.getCause() instanceof SSLHandshakeException || e.getCause() instanceof SSLPeerUnverifiedException) {
				issue = e.getCause().getLocalizedMessage();
				// Falls back to the plain message when the localized one is null.
				if (issue == null) {
					issue = e.getCause().getMessage();
				}
			}

			String msg = "User not authorized. Login forced.";
			// The credentials type again decides between an SSO and a basic failure, so SSO logins
			// reach the SSO error dialog in doAuthentication.
			if (ctx.getConnectionDefinition().getCredentials() instanceof SsoCredentials) {
				msg += " SSO failed.";
				throw new SsoAuthenticationException(msg, issue);	
			} else {
				throw new BasicAuthenticationException(msg, issue);
			}	
		}
	}

	/**
	 * Creates and shows the dialog only on the first call. Later calls while the field is set do
	 * nothing, so retries keep using the open dialog.
	 */
	private void askUserForLoginInformation(final String baseUrl, final IResponseDelegate<IClientContext> callback) {
		if (dialog == null) {
			dialog = new ConnectionDialog(baseUrl, configManager, proxyResolver) {
				private static final long serialVersionUID = -8483117391900974054L;
				@Override
				public void onCancelClicked() {
					super.onCancelClicked();
					log.info("Exiting client. Cancel clicked by user.");
					exitClient();
				}

				@Override
				public boolean onOKClicked() {
					// onOKClicked returns false in every case. After a successful login,
					// doAuthentication disposes the dialog itself.
					if (super.onOKClicked()) {
						// Disables the dialog while the login runs on the pool thread.
						// doAuthentication enables it again after either outcome.
						setEnabled(false);
						final ConnectionSettings def = dialog.getConnectionSettings();
						Authentication authentication = new UsernameAndPasswordAuthentication(def.getServerAddress(), def.getUsername(), def.getPassword(), proxyResolver);
						IResponseDelegate<IClientContext> responseDelegate = new IResponseDelegate<IClientContext>() {
							@Override
							public void onFailure(int code, Exception e, String message) {
								// Settings that failed are dropped from the dialog's saved
								// connections before the caller hears of the failure.
								dialog.removeConnectionSetting(def);
								callback.onFailure(code, e, message);
							}

							@Override
							public void onSuccess(IClientContext ctx, JDialog dialog) {
								// The parameter named dialog hides the field here, so the outer
								// instance is named to reach the login dialog. The connection is
								// saved only after success.
								AuthenticationRunner.this.dialog.saveConnection();
								callback.onSuccess(ctx, dialog);
							}

						};
						doAuthentication(authentication, responseDelegate);
					}
					return false;
				}
			};
			
			// exit the client if the user closes the login dialog
			dialog.addWindowListener(new WindowAdapter() {

				@Override
				public void windowClosing(WindowEvent e) {
					log.info("Exiting client. Window closing.");
					exitClient();
				}
			});
			
			dialog.setVisible(true);
		}
	}

	/**
	 * Runs the login on a ThreadPool thread, so the dialog's OK handler returns at once. It builds
	 * a new context from the authentication's connection definition, checks it, stores it with
	 * setClient and only then notifies the delegate. Each failure type shows its own error dialog
	 * and calls onFailure with code 1. A null authentication does nothing and never calls the
	 * delegate.
	 */
	private void doAuthentication(Authentication authentication, IResponseDelegate<IClientContext> delegate) {
		ThreadPool.INSTANCE.execute(() -> {
			if (authentication != null) {
				log.info("Creating connection definition to use normal authentication methods.");
				IConnectionDefinition connectionDefinition = authentication.getConnectionDefinition();
				
				ClientContextImpl ctx = new ClientContextImpl(connectionDefinition);
				ctx.setConfigManager(configManager);
				try {
					if (!authenticate(ctx)) {
						// authenticate returns false only when there is no user. This turns that
						// case into a basic failure so it takes the same error path.
						throw new BasicAuthenticationException("User not authorized. Login forced.", null);
					}
					setClient(ctx);
					
					// The success callback runs before the dialog is disposed, so it still
					// receives a live dialog.
					if (dialog != null) {
						dialog.setClient(ctx);
						delegate.onSuccess(ctx, dialog);
						dialog.dispose();
					} else {
						delegate.onSuccess(ctx, null);
					}
					
					// Links this context's minimize and restore events to the frame.
					registerListener(ctx);
					
				} catch (NewPasswordRequiredException e) {
					log.info("New password required for {}", authentication.getConnectionDefinition().getCredentials().toString(), e);
					String msg = Messages.MSG_PASSWORD_RESET_REQUIRED;
					DisplayMessagesDialog.showErrorMessage(Messages.LBL_PASSWORD_RESET_REQUIRED, msg);
					delegate.onFailure(1, e, "Authentication failed.");
				} catch (BasicAuthenticationException e) {
					log.warn("Error during authentication with credentials '{}'. Connection issue: {}", authentication.getConnectionDefinition().getCredentials().toString(), e.isConnectionIssue(), e);
					String msg;
					// A connection issue exists only when authenticate found a host-connect or SSL
					// cause. Its text is placed into the server-error message.
					if (e.isConnectionIssue()) {
						msg = Messages.getMessage(Messages.MSG_SHARE_AUTHENTIFICATION_FAILED_DUE_SERVER_ERROR, e.getConnectionIssueMessage());
					} else {
						msg = Messages.MSG_SHARE_AUTHENTIFICATION_FAILED;
					}
					DisplayMessagesDialog.showErrorMessage(Messages.MSG_SHARE_AUTHENTIFICATION_FAILED_HEADER, msg);
					delegate.onFailure(1, e, "Authentication failed.");
				} catch (SsoAuthenticationException e) {
					log.error("Could not authenticate with SSO.", e);
					DisplayMessagesDialog.showErrorMessage(Messages.MSG_SHARE_SSO_AUTHENTIFICATION_FAILED_HEADER, Messages.MSG_SHARE_SSO_AUTHENTIFICATION_FAILED);
					delegate.onFailure(1, e, "Authentication failed.");
				}

				// Runs after success or failure. After success the dialog has already been
				// disposed.
				if (dialog != null) {
					dialog.setEnabled(true);
				}
			}
			}
		);
	}

	/**
	 * building a client if a session was found
	 */
	private ClientContextImpl buildClientFromSession(String baseUrl) {
		// The placeholder only appears in the warning if reading the parameter throws.
		String sessionId = "n/a";
		try {
			IClientParamProvider paramProvider = getParamProvider();
			sessionId = paramProvider.getParameter("sessionId");
			String antiToken = paramProvider.getParameter("anticsrfparam");
			// Without a sessionId parameter this returns null and the caller moves on to SSO or
			// the dialog. The anti-CSRF value is passed along even when it is absent.
			if (sessionId != null) {
				log.info("Found session id as parameter. Trying to log in using session from '{}'", baseUrl);
				SessionIdCredentials credentials = new SessionIdCredentials(sessionId, antiToken);
				HttpConnectionDefinition connectionDefinition = new HttpConnectionDefinition(baseUrl, credentials);
				return new ClientContextImpl(configManager, connectionDefinition);
			}
		} catch (Exception e) {
			log.warn("Failed to build the client from given session '{}'", sessionId, e);
		}
		return null;
	}

	/**
	 * Closes the current client if there is one, then exits with status 0. The exit happens even
	 * when closing throws.
	 */
	private void exitClient() {
		// close the client
		try {
			if (getClient() != null) {
				getClient().close();
			}
		} catch (IOException e) {
			log.warn("Error while closing http client", e);
		}
		
		// Ends the JVM. Cancel and window-close on the login dialog both reach this.
		System.exit(0);
	}

	/**
	 * Failures reported here use code 0: SSO is unavailable or building SsoAuthentication threw.
	 * Only getAuthenticatedClient uses code 2, for a missing or malformed URL.
	 */
	private void tryToUseSso(URL url, IResponseDelegate<IClientContext> delegate) {
		try {
			if (isSsoEnabled()) {
				log.info("SSO is enabled and OS is Windows, trying to authenticate with SSO.");
				doAuthentication(new SsoAuthentication(url, proxyResolver), delegate);
			} else {
				log.info("SSO is disabled or Platform isn't Windows, skipping SSO authentication.");
				delegate.onFailure(0, null, "Platform not suitable or SSO disabled.");
			}
		} catch (Exception e) {
			log.error("Could not use SsoAuthentication!", e);
			delegate.onFailure(0, e, "Could not use SsoAuthentication!");
		}
	}

	/**
	 * Reads the user connection settings again on each call and requires both Windows and the SSO
	 * setting.
	 */
	private boolean isSsoEnabled() {
		IUserConnectionSettings settings = DefaultProxyResolver.loadUserConnectionConfiguration(configManager);

		return CrossplatformUtil.isWindows() && settings.isSsoEnabled();
	}

	/**
	 * The return value is only the session-based context, and null unless the session login
	 * succeeded. If session login succeeds, the callback is never called. Otherwise the result
	 * comes through the callback.
	 */
	public IClientContext getAuthenticatedClient(final String baseUrl, final IResponseDelegate<IClientContext> callback) {
		log.info("Trying to get authenticated client using baseurl '{}'", baseUrl);
		// Null when there is no sessionId parameter or building the context failed.
		IClientContext ctx = buildClientFromSession(baseUrl);

		// check if we have credentials
		boolean isAuthenticated = false;
		try {
			// Exceptions from authenticate are only logged here. isAuthenticated stays false, so
			// the flow falls through to SSO or the dialog.
			if (ctx != null && authenticate(ctx)) {
				isAuthenticated = true;
				// Records the successful session connection with the user's name in the saved
				// connections.
				SettingsUtil.addConnection(ctx.getConnectionDefinition().getBaseURL(), ctx.getUser().getUsername(), configManager);
			}
		} catch (BasicAuthenticationException | NewPasswordRequiredException e) {
			log.error("Authentication again '{}' failed", baseUrl, e);
		} catch (SsoAuthenticationException e) {
			log.error("Could not authenticate with SSO.", e);;
		}
		
		if (ctx == null || !isAuthenticated) {
			if (isSsoEnabled()) {
				IResponseDelegate<IClientContext> ssoDelegate = new IResponseDelegate<IClientContext>() {

					@Override
					public void onFailure(int code, Exception e, String message) {
						// Code 2 is shown as a wrong-base-URL error before the dialog opens. Codes
						// 0 and 1 fall back to the dialog without this extra message.
						if (code == 2) {
							DisplayMessagesDialog.showErrorMessage(Messages.MSG_SHARE_SSO_AUTHENTIFICATION_FAILED_HEADER, Messages.MSG_SHARE_SSO_AUTHENTIFICATION_FAILED_WRONG_BASE_URL);
						}
						
						askUserForLoginInformation(baseUrl, callback);
					}

					@Override
					public void onSuccess(IClientContext ctx, JDialog dialog) {
						// Any exception here is turned into onFailure code 0, which opens the
						// login dialog.
						try {
							// doAuthentication already routes a context without a user to
							// onFailure. This checks the context once more before it is used.
							if (ctx != null && authenticate(ctx)) {
								setClient(ctx);
								callback.onSuccess(ctx, AuthenticationRunner.this.dialog);
							} else {
								onFailure(0, null, "Not authenticated via SSO.");
							}
						} catch (Exception e) {
							log.error("SSO authentication did not work. Asking user for login information.", e);
							onFailure(0, e, "SSO authentication threw exception.");
						}
					}
				};
				
				// An explicit base URL is used for SSO. Otherwise the first saved connection is
				// used, and with none saved the dialog opens.
				if (StringUtils.isNotEmpty(baseUrl)) {
					try {
						URL url = new URL(baseUrl);
						tryToUseSso(url, ssoDelegate);
					} catch (MalformedURLException e) {
						log.info("Supplied parameter URL for SSO was invalid. Falling back to user credentials.");			
						ssoDelegate.onFailure(2, null, "No connection found to connect to for SSO.");
					}
				} else {
					List<ConnectionSettings> connectionDefinitions = SettingsUtil.loadLastConnections(configManager);
					if (connectionDefinitions == null || connectionDefinitions.isEmpty()) {
						log.info("No connection found to connect to for SSO. Falling back to user credentials.");			
						ssoDelegate.onFailure(2, null, "No connection found to connect to for SSO.");
					} else {
						// get first connection from config
						ConnectionSettings connSettings = SettingsUtil.loadLastConnections(configManager).get(0);
						log.info("Connection definition found for SSO: {}", connSettings);
						
						tryToUseSso(connSettings.getServerAddress(), ssoDelegate);
					}
				}
				
			} else {
				askUserForLoginInformation(baseUrl, callback);
			}					
		} else {
			// Only the session path stores the context here. SSO and dialog logins store it in
			// doAuthentication.
			setClient(ctx);
		}

		return isAuthenticated ? ctx : null;
	}
	
	private void minimizeUI() {
		super.getFrame().setState(Frame.ICONIFIED);
	}

	/**
	 * A minimize event from the context iconifies the frame, and deiconifying the frame publishes
	 * a restore event. The event listener is registered even without a frame, while the window
	 * adapter is added only when a frame exists.
	 */
	private void registerListener(IClientContext ctx) {
		ctx.getPublisher().registerListener(new AbstractClientEventListener() {
			
			@Override
			public Class<? extends IDefaultClientEvent>[] getEventTypes() {
				return new Class[] {ClientWindowMinimizeEvent.class};
			}
			
			@Override
			public void onEventFired(IDefaultClientEvent clientEvent) {
				minimizeUI();				
			}
		});
		
		AuthenticationWindowAdapter adapter = new AuthenticationWindowAdapter(ctx.getPublisher());
		
		if (super.getFrame() != null){
			super.getFrame().addWindowListener(adapter);
			
		}
	}
	
	/**
	 * Forwards deiconify to the publisher as a restore event. With no publisher it only logs an
	 * error.
	 */
	@AllArgsConstructor
	private static class AuthenticationWindowAdapter extends WindowAdapter {
		private IClientEventPublisher publisher;

		@Override
		public void windowDeiconified(WindowEvent e) {
			if (publisher == null) {
				log.error("no publisher defined. Can not restore window.");
			} else {
				publisher.publish(new ClientWindowRestoreEvent());
				super.windowDeiconified(e);
			}
		}
		
	}
}
