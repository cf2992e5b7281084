package com.dravanix.service.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.zip.GZIPInputStream;

import lombok.Getter;
import lombok.Setter;

import org.apache.hc.client5.http.classic.methods.HttpPost;
import org.apache.hc.client5.http.config.Configurable;
import org.apache.hc.client5.http.config.RequestConfig;
import org.apache.hc.client5.http.impl.classic.CloseableHttpClient;
import org.apache.hc.core5.http.ClassicHttpResponse;
import org.apache.hc.core5.http.ContentType;
import org.apache.hc.core5.http.Header;
import org.apache.hc.core5.http.HttpHeaders;
import org.apache.hc.core5.http.HttpResponse;
import org.apache.hc.core5.http.NoHttpResponseException;
import org.apache.hc.core5.http.io.entity.ByteArrayEntity;
import org.springframework.context.i18n.LocaleContext;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.lang.Nullable;
import org.springframework.remoting.httpinvoker.AbstractHttpInvokerRequestExecutor;
import org.springframework.remoting.httpinvoker.HttpInvokerClientConfiguration;
import org.springframework.remoting.support.RemoteInvocationResult;

public class Http5ComponentsHttpInvokerRequestExecutor
    extends AbstractHttpInvokerRequestExecutor
{

  /** The HTTP client to use */
  @Getter
  @Setter
  private CloseableHttpClient httpClient;

  /** The custom request config to use on various calls */
  @Nullable
  private RequestConfig requestConfig;

  /**
   * CTOR
   * 
   * @param httpClient
   *          the HTTP client to use
   */
  public Http5ComponentsHttpInvokerRequestExecutor( CloseableHttpClient httpClient )
  {
    this( httpClient, null );
  }

  /**
   * CTOR
   * 
   * @param httpClient
   *          the HTTP client to use
   * @param requestConfig
   *          the request config to use
   */
  public Http5ComponentsHttpInvokerRequestExecutor( CloseableHttpClient httpClient,
                                                    @Nullable RequestConfig requestConfig )
  {
    this.httpClient = httpClient;
    this.requestConfig = requestConfig;
  }


  @Override
  protected RemoteInvocationResult doExecuteRequest( HttpInvokerClientConfiguration config,
                                                     ByteArrayOutputStream baos )
      throws IOException, ClassNotFoundException
  {

    final HttpPost postMethod = createHttpPost( config );
    setRequestBody( config, postMethod, baos );

    try( ClassicHttpResponse response = executeHttpPost( config, getHttpClient(), postMethod ) )
    {
      validateResponse( config, response );
      InputStream responseBody = getResponseBody( config, response );

      return readRemoteInvocationResult( responseBody, config.getCodebaseUrl() );
    }
  }

  /**
   * Create a HttpPost request method instance.
   * <p>
   * The post instance will be fully initialized but not contain any request parameters. These will be set accordingly
   * later during request execution.
   * 
   * @param config
   *          the config to use
   * @return the HttpPost instance (never <code>null</code>)
   * @throws IOException
   */
  protected HttpPost createHttpPost( HttpInvokerClientConfiguration config )
      throws IOException
  {

    HttpPost httpPost = new HttpPost( config.getServiceUrl() );
    RequestConfig clientRequestConfig = createRequestConfig( config );
    if( clientRequestConfig != null )
    {
      httpPost.setConfig( clientRequestConfig );
    }

    LocaleContext localeContext = LocaleContextHolder.getLocaleContext();

    if( localeContext != null )
    {
      Locale locale = localeContext.getLocale();

      if( locale != null )
      {
        httpPost.addHeader( HttpHeaders.ACCEPT_LANGUAGE, locale.toLanguageTag() );
      }
    }

    if( isAcceptGzipEncoding() )
    {
      httpPost.addHeader( HttpHeaders.ACCEPT_ENCODING, "gzip" );
    }

    return httpPost;
  }

  /**
   * Create the request config for the given config instance.
   * <p>
   * The default implementation will use the client's configuration object if possible, otherwise the custom request
   * config passed to the constructor.
   * 
   * @param config
   *          the HTTP invoker configuration that we're currently processing
   * @return the RequestConfig that the POST method will be configured with (or <code>null</code> if none)
   * @see Configurable#getConfig
   */
  @Nullable
  protected RequestConfig createRequestConfig( HttpInvokerClientConfiguration config )
  {
    CloseableHttpClient originalHttpClient = getHttpClient();
    if( originalHttpClient instanceof Configurable )
    {
      return mergeRequestConfig( ( (Configurable) originalHttpClient ).getConfig() );
    }
    else
    {
      return this.requestConfig;
    }
  }

  /**
   * Merge the given HttpClient's config with the applicable request config.
   * <p>
   * The default implementation returns the given client config as-is if no custom request config has been set,
   * otherwise a copy of the client config with the timeouts set in the custom request config applied.
   * 
   * @param clientConfig
   *          the config held by the current HttpClient
   * @return the nested request config to be set on the POST method
   */
  private RequestConfig mergeRequestConfig( RequestConfig clientConfig )
  {
    if( this.requestConfig == null )
    {
      return clientConfig;
    }
    RequestConfig.Builder builder = RequestConfig.copy( clientConfig );
    if( this.requestConfig.getConnectionRequestTimeout() != null )
    {
      builder.setConnectionRequestTimeout( this.requestConfig.getConnectionRequestTimeout() );
    }
    if( this.requestConfig.getConnectTimeout() != null )
    {
      builder.setConnectTimeout( this.requestConfig.getConnectTimeout() );
    }
    if( this.requestConfig.getResponseTimeout() != null )
    {
      builder.setResponseTimeout( this.requestConfig.getResponseTimeout() );
    }
    return builder.build();
  }

  /**
   * Set the given serialized remote invocation as request body.
   * <p>
   * The default implementation simply sets the serialized invocation as
   * {@link ByteArrayEntity}. This can be overridden, for example, for writing a custom
   * {@link org.apache.hc.core5.http.HttpEntity} implementation.
   * 
   * @param config
   *          the HTTP invoker configuration that we're currently processing
   * @param httpPost
   *          the HttpPost to set the request body on
   * @param baos
   *          the ByteArrayOutputStream that contains the serialized RemoteInvocation object
   * @throws IOException
   *           if thrown by I/O methods
   * @see ByteArrayEntity
   */
  protected void setRequestBody( HttpInvokerClientConfiguration config,
                                 HttpPost httpPost,
                                 ByteArrayOutputStream baos )
      throws IOException
  {

    httpPost.setEntity( new ByteArrayEntity( baos.toByteArray(), ContentType.create( getContentType(),
                                                                                     StandardCharsets.UTF_8 ) ) );
  }

  /**
   * Execute the given http post request method.
   * <p>
   * This implementation uses the HttpClient's execute method to execute the post request.
   * 
   * @param config
   *          the HTTP invoker configuration that we're currently processing
   * @param httpClient
   *          the HttpClient to execute the HTTP method on
   * @param httpPost
   *          the HttpPost to execute
   * @return the resulting HTTP response
   * @throws IOException
   *           in case of I/O errors
   */
  protected ClassicHttpResponse executeHttpPost( HttpInvokerClientConfiguration config,
                                                 CloseableHttpClient httpClient,
                                                 HttpPost httpPost )
      throws IOException
  {
    return httpClient.execute( httpPost );
  }

  /**
   * Validate the given response, throwing an exception if it does not correspond to a successful HTTP response.
   * <p>
   * Default implementation rejects any HTTP status code beyond 2xx, to avoid parsing the response body and trying to
   * deserialize from a corrupted stream.
   * 
   * @param config
   *          the HTTP invoker configuration that we're currently processing
   * @param httpResponse
   *          the resulting HttpResponse to validate
   * @throws NoHttpResponseException
   *           if the given response status code isn't a successful response
   * @throws IOException
   */
  protected void validateResponse( HttpInvokerClientConfiguration config,
                                   HttpResponse httpResponse )
      throws IOException
  {
    final int statusCode = httpResponse.getCode();
    if( statusCode >= 300 )
    {
      throw new NoHttpResponseException( "Did not receive successful HTTP response: status code = " + statusCode
                                         + ", status message = [" + httpResponse.getReasonPhrase() + "]" );
    }
  }

  /**
   * Extract the response body from the given executed remote invocation request.
   * <p>
   * The default implementation simply fetches the response body stream. If the response is recognized as
   * GZIP response, the InputStream will get wrapped in a GZIPInputStream.
   * 
   * @param config
   *          the HTTP invoker configuration that we're currently processing
   * @param httpPost
   *          the response to read the response body from
   * @return an InputStream for the response body
   * @throws IOException
   *           if thrown by I/O methods
   * @see #isGzipResponse
   * @see java.util.zip.GZIPInputStream
   * @see org.apache.hc.core5.http.HttpEntity#getContent()
   */
  protected InputStream getResponseBody( HttpInvokerClientConfiguration config,
                                         ClassicHttpResponse httpPost )
      throws IOException
  {

    if( isGzipResponse( httpPost ) )
    {
      return new GZIPInputStream( httpPost.getEntity().getContent() );
    }
    else
    {
      return httpPost.getEntity().getContent();
    }
  }

  /**
   * Determine whether the given response is a GZIP response.
   * <p>
   * The default implementation checks whether the response has a "Content-Encoding" header with a value containing
   * "gzip".
   * 
   * @param httpResponse
   *          the resulting HttpResponse to check
   * @return whether the given response is a GZIP response
   */
  protected boolean isGzipResponse( HttpResponse httpResponse )
  {

    Header encodingHeader = httpResponse.getFirstHeader( "Content-Encoding" );
    return ( encodingHeader != null && encodingHeader.getValue() != null
             && encodingHeader.getValue().toLowerCase().contains( "gzip" ) );

  }

}
