package com.dravanix.client;

import com.dravanix.async.thread.IExceptionHandler;
import com.dravanix.async.thread.RunnableInvoker;
import com.dravanix.client.connect.IConnectionDefinition;
import com.dravanix.client.connect.proxy.IProxyResolver;
import com.dravanix.client.event.IClientEventPublisher;
import com.dravanix.config.manager.IConfigManager;
import com.dravanix.crypto.ICryptoFactory;
import com.dravanix.dto.UserDTO;
import com.dravanix.exception.localization.IExceptionLocalizer;
import com.dravanix.security.IAccessManager;
import com.dravanix.service.IService;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.Serializable;

import org.apache.hc.client5.http.impl.classic.CloseableHttpClient;
import org.apache.hc.core5.http.ClassicHttpRequest;
import org.apache.hc.core5.http.ClassicHttpResponse;

/**
 * The client context is the central application context object. It is passed to nearly all methods in the client library
 * to grant access to the functionality of the API.
 */
public interface IClientContext extends Serializable, Closeable {

    /**
     * Returns how many parallel dataroom jobs can be started.
     * 
     * @return the maximum size of how many parallel dataroom jobs can be started
     */
    int getMaxSizeDataroom();
    
    /**
     * enables secu pass for this session
     * @param secuPass the secu pass to handle transport encryption
     * 
     * @throws SecuPassException if the secu pass given can not be handled
     */
    void enableSecuPass(String secuPass) throws SecuPassException;
    
    /**
     * enables secu pass for this context and updates the secu pass if required
     * @param secuPass the secu pass
     * @throws SecuPassException if the secu pass given can not be handled
     */
    void enableSecuPassAndUpdateSecuPassIfRequired(final String secuPass) throws SecuPassException;

    /**
     * Perform the request on the host set in the configuration settings.
     * 
     * @param httpRequest the HTTP request to perform on the host
     * @return the response for the request sent
     * @throws IOException if there was some kind of network problem in establishing the http connection
     */
    ClassicHttpResponse execute(ClassicHttpRequest httpRequest) throws IOException;
    
    /**
     * Returns the IAccessManager instance for the current user.
     *
     * @return the access manager
     */
    IAccessManager getAccessManager();

    /**
     * Returns a string which identifies the current client.
     *
     * @return the client identifier
     */
    String getClientIdentifier();

    /**
     * Get the global configuration manager.
     *
     * @return the configuration manager
     */
    IConfigManager getConfigManager();

    /**
     * Get the current connection definition holding the credentials in use.
     * 
     * @return the connection definition in use for the context
     */
    IConnectionDefinition getConnectionDefinition();

    /**
     * Returns the key handling and crypto methods factory to be used.
     * 
     * @return the crypto factory
     */
    ICryptoFactory getCryptoFactory();
    
    /**
     * Returns the exception handler in use for this application.
     * 
     * @return the exception handler instance to use
     */
    IExceptionHandler getExceptionHandler();

    /**
     * Returns the exception localizer in use for this application.
     * 
     * @return the exception localizer used for the application
     */
    IExceptionLocalizer getExceptionLocalizer();

    /**
     * Returns the HTTP client used for this application.
     * 
     * @return the HTTP client used to execute HTTP requests on the DRAVANIX server
     */
    CloseableHttpClient getHttpClient();

    /**
     * Returns the private key in PEM format.
     * 
     * @return the PEM formatted private key
     */
    String getPEMFormattedPrivateKey();

    /**
     * Sets the private key for this application.
     * 
     * @param privateKey the PEM formatted private key for this device and user
     */
    void setPEMFormattedPrivateKey(String privateKey);

    /**
     * Returns the proxy resolver set for this application.
     * 
     * @return the proxy resolver used to determine whether a proxy has to
     * be used.
     */
    IProxyResolver getProxyResolver();
    
    /**
     * Sets the proxy resolver to be used.
     * 
     * @param proxyResolver the proxy resolver to be used to determine the proxy for a host
     */
    void setProxyResolver(IProxyResolver proxyResolver);
    
    /**
     * Returns the publisher used for client events like HTTP requests.
     * 
     * @return the event publisher to fire and handle events for observers.
     */
    IClientEventPublisher getPublisher();

    /**
     * Gets the invoker for executing all asynchronous tasks used in
     * this application.
     * @return the invoker used for executing any kind of asynchronous task
     */
    RunnableInvoker getRunnableInvoker();

    /**
     * Return the service for the service class passed.
     * @param serviceClass the class of the service requested
     * @param <T> the concrete class which has to implement IService
     * @return the implementing object instance
     */
    <T extends IService> T getServiceInstance(Class<T> serviceClass);

    /**
     * Returns the local cache for folders holding information about
     * shares.
     * 
     * @return the instance of the share cache responsible for storing shares and their corresponding folders
     */
    IShareCache getShareCache();

    /**
     * Sets the instance of the share cache to be used throughout the application.
     * 
     * @param shareCache the implementation of the share cache to be used
     */
    void setShareCache(IShareCache shareCache);

    /**
     * Get the location for temporary download files.
     * 
     * @return the temporary download home directory
     */
    File getTmpDownloadHome();

    /**
     * Get the location for temporary upload files.
     * 
     * @return the temporary upload home directory
     */
    File getTmpUploadHome();

    /**
     * Returns the currently logged in user.
     *
     * @return the currently logged in user
     */
    UserDTO getUser();

    /**
     * Returns the currently logged in user. If forced, this will refresh the user from the server.
     *
     * @param forced determines whether the user should be refreshed from the server
     * @return the currently logged in user
     */
    UserDTO getUser(boolean forced);
}
