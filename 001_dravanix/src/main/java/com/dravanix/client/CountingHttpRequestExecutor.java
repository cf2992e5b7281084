/*
 * Wraps HttpCore's request execution with traffic events and a summary log. It publishes a started
 * event, runs the request, and logs method, URI, sent and received byte counts, elapsed
 * milliseconds, status code and reason. A finished event follows even when execution throws.
 */
package com.dravanix.client;

import com.dravanix.client.event.IClientEventPublisher;
import com.dravanix.client.event.impl.ClientEventTrafficFinished;
import com.dravanix.client.event.impl.ClientEventTrafficStarted;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import lombok.AllArgsConstructor;
import lombok.extern.log4j.Log4j2;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.StopWatch;
import org.apache.hc.core5.http.ClassicHttpRequest;
import org.apache.hc.core5.http.ClassicHttpResponse;
import org.apache.hc.core5.http.HttpException;
import org.apache.hc.core5.http.impl.io.HttpRequestExecutor;
import org.apache.hc.core5.http.io.HttpClientConnection;
import org.apache.hc.core5.http.io.HttpResponseInformationCallback;
import org.apache.hc.core5.http.protocol.HttpContext;

/**
 * Request executor that publishes traffic events around each request and logs the
 * transferred byte counts, duration and status.
 */
@Log4j2
@AllArgsConstructor
public class CountingHttpRequestExecutor extends HttpRequestExecutor {

  /**
   * Receives both events for every request; Lombok's all-args constructor sets it.
   */
  private IClientEventPublisher publisher;

  @Override
  public ClassicHttpResponse execute(ClassicHttpRequest request,
                                     HttpClientConnection conn,
                                     HttpResponseInformationCallback informationCallback,
                                     HttpContext context) throws IOException, HttpException {
    // The finally makes every started event get a matching finished event, even on IOException or
    // HttpException from super.execute.
    try {
      publisher.publish(new ClientEventTrafficStarted());

      StopWatch stopWatch = StopWatch.createStarted();
      ClassicHttpResponse response = super.execute(request, conn, informationCallback, context);

      // Counts come from the connection's endpoint details at the moment the response is returned.
      long sentBytes = conn.getEndpointDetails().getSentBytesCount();
      long receivedBytes = conn.getEndpointDetails().getReceivedBytesCount();
      String reasonPhrase = response.getReasonPhrase();
      // An empty or null reason gives an empty suffix, so a 204 logs "Status: 204. ", and a 404
      // with "Not Found" logs "Status: 404. Reason: Not Found".
      String reason = StringUtils.isEmpty(reasonPhrase) ? "" : "Reason: " + reasonPhrase;
      int code = response.getCode();
      log.info("'{} {}': sent/received {}/{} bytes (in {} ms). Status: {}. {}",
          request.getMethod(), request.getRequestUri(), sentBytes, receivedBytes, stopWatch.getTime(TimeUnit.MILLISECONDS), code, reason);
      return response;
    } finally {
      publisher.publish(new ClientEventTrafficFinished());
    }
  }
}
