/*
 * Adapts a client-side HTTP response to the request-shaped context that commons-fileupload parses,
 * so a multipart response body can be split into parts. Content type and charset come from the
 * response header, and the length and stream come from its entity. Read the stream before close(),
 * because closing the context closes the response.
 */
package com.dravanix.servlet;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

import org.apache.hc.core5.http.ClassicHttpResponse;
import org.apache.hc.core5.http.ContentType;
import org.apache.hc.core5.http.Header;
import org.apache.hc.core5.http.HttpEntity;

/**
 * A {@link ResponseContext} over a client HTTP response; closing it closes the response.
 */
public class ServletResponseContext implements ResponseContext, Closeable {

	private final ClassicHttpResponse response;

	public ServletResponseContext(ClassicHttpResponse response) {
		this.response = response;
	}

	@Override
	public String getCharacterEncoding() {
		// The charset parameter of the Content-Type, e.g. "text/plain; charset=UTF-8" gives
		// "UTF-8". A type without one gives null.
		Charset charset = ContentType.parse(getContentType()).getCharset();
		return charset == null ? null : charset.name();
	}

	@Override
	public String getContentType() {
		Header header = response.getFirstHeader("Content-Type");
		return header == null ? null : header.getValue();
	}

	@Override
	public long contentLength() {
		HttpEntity entity = response.getEntity();
		// -1 when the response has no entity. An entity of unknown length also reports a negative
		// value.
		return entity == null ? -1 : entity.getContentLength();
	}

	@Override
	@Deprecated
	public int getContentLength() {
		// The narrowing cast is exact only up to Integer.MAX_VALUE. Larger lengths lose their high
		// bits, so contentLength() is the full value.
		return (int) contentLength();
	}

	@Override
	public InputStream getInputStream() throws IOException {
		// Needs a response that has an entity; there is no null check here.
		return response.getEntity().getContent();
	}

	@Override
	public void close() throws IOException {
		response.close();
	}
}
