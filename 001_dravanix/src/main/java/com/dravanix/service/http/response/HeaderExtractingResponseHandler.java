package com.dravanix.service.http.response;

import java.io.IOException;

import lombok.RequiredArgsConstructor;
import lombok.extern.log4j.Log4j2;

import org.apache.hc.core5.http.ClassicHttpResponse;
import org.apache.hc.core5.http.Header;
import org.apache.hc.core5.http.io.HttpClientResponseHandler;

/**
 * The class <code>HeaderExtractingResponseHandler</code> allows extracting a specific {@link Header} from a response.
 */
@RequiredArgsConstructor
@Log4j2

public class HeaderExtractingResponseHandler
    implements HttpClientResponseHandler<Header>
{

  /** The internal header name for which to look up */
  private final String headerName;

  /*
   * (non-Javadoc)
   * 
   * @see
   * org.apache.hc.core5.http.io.HttpClientResponseHandler#handleResponse(org.apache.hc.core5.http.ClassicHttpResponse)
   */
  @Override
  public Header handleResponse( ClassicHttpResponse response )
      throws IOException
  {
    Header firstHeader = response.getFirstHeader( headerName );

    if( firstHeader == null )
    {
      log.warn( "Can not extract header '{}' from response '{}'", headerName, response );
    }
    else
    {
      log.info( "Extracted header '{}' successfully from response.", firstHeader );
    }

    return firstHeader;
  }
}
