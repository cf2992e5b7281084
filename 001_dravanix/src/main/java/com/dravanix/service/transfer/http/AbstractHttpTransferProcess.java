package com.dravanix.service.transfer.http;

import com.dravanix.client.IClientContext;
import com.dravanix.exception.transfer.TransferException;
import com.dravanix.service.composite.AbstractBaseServiceComposite;

import lombok.Getter;
import lombok.Setter;
import lombok.extern.log4j.Log4j2;

import java.io.IOException;

import org.apache.commons.lang3.time.StopWatch;
import org.apache.hc.client5.http.classic.methods.HttpGet;
import org.apache.hc.client5.http.classic.methods.HttpPost;
import org.apache.hc.core5.http.ClassicHttpRequest;
import org.apache.hc.core5.http.ClassicHttpResponse;
import org.apache.hc.core5.http.HttpStatus;

/**
 * Abstract transport transfer process implementation.
 */
@Log4j2

public abstract class AbstractHttpTransferProcess
    extends AbstractBaseServiceComposite
{
  /** The first HTTP code treated as an error. Everything below is accepted */
  private static final int CLIENT_MAX_ERROR_CODE = 400;

  /** The event scope */
  @Setter
  @Getter
  private int eventScope = -1;

  /**
   * CTOR
   * 
   * @param clientContext
   *          the context to use
   */
  protected AbstractHttpTransferProcess( IClientContext clientContext )
  {
    super( clientContext );
  }

  /**
   * Setup a post method against the base URL of the client context's connection.
   * 
   * @param postUri
   *          the URI to create post method with
   * @return the fully setup post method
   */
  public HttpPost createPostMethod( String postUri )
  {
    String baseURL = this.clientContext.getConnectionDefinition().getBaseURLString();

    HttpPost postMethod = new HttpPost( baseURL + postUri );

    return postMethod;
  }

  /**
   * Setup a get method against the base URL of the client context's connection.
   * 
   * @param getUri
   *          the URI to create get method with
   * @return the fully setup get method
   */
  public HttpGet createGetMethod( String getUri )
  {
    String baseURL = this.clientContext.getConnectionDefinition().getBaseURLString();

    HttpGet getMethod = new HttpGet( baseURL + getUri );

    return getMethod;
  }

  /**
   * Executes the supplied HTTP method and to a post-check.
   * 
   * @param request
   *          the method to execute
   * @return the response
   * @throws TransferException
   *           occurs in case the method fails, e.g. HTTP error. Contains the caused exception.
   */
  public ClassicHttpResponse executeHttpMethod( ClassicHttpRequest request )
      throws TransferException
  {
    StopWatch stopWatch = new StopWatch();
    stopWatch.start();
    ClassicHttpResponse response = null;
    try
    {
      response = clientContext.execute( request );

      stopWatch.stop();
      final int statusCode = response.getCode();
      log.debug( "Executed request {}. response code {}. (in {} ms)",
                 request.getUri(), statusCode, stopWatch.getTime() );
      validateResponse( statusCode, response.getReasonPhrase() );

      return response;
    }
    catch( Exception e )
    {
      if( stopWatch.isStarted() )
      {
        stopWatch.stop();
      }
      if( response != null )
      {
        try
        {
          response.close();
        }
        catch( IOException closeEx )
        {
          e.addSuppressed( closeEx );
        }
      }

      throw new TransferException(
                                   "Error while executing request [" + request.getRequestUri() + "] after "
                                       + stopWatch.getTime() + " ms",
                                   e );
    }
  }

  /**
   * Validate the given status code, throwing an exception if it does not correspond to a successful HTTP response.
   * <p>
   * Default implementation rejects any HTTP status code of 400 or above, to avoid parsing the response body and trying
   * to deserialize from a corrupted stream.
   * 
   * @param statusCode
   *          the resulting status code to validate
   * @param reason
   *          the reason phrase
   * @throws TransferException
   *           if the given response status code isn't a successful response
   */
  protected void validateResponse( int statusCode,
                                   String reason )
      throws TransferException
  {
    if( statusCode >= CLIENT_MAX_ERROR_CODE )
    {
      throw new TransferException(
                                   "Server has reported HTTP error code: [" + statusCode + "]. Reason is: " + reason );
    }
    else
    {
      log.debug(
                 "Status '{}' code was accepted, since it is < {}",
                 statusCode, CLIENT_MAX_ERROR_CODE );
    }
    if( statusCode >= HttpStatus.SC_MULTIPLE_CHOICES && statusCode <= HttpStatus.SC_MOVED_TEMPORARILY )
    {
      log.warn( "Got an unexpected redirect (http {}) reason: {}", statusCode, reason );
    }
  }

}
