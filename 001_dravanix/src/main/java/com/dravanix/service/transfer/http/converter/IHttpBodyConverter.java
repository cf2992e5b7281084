package com.dravanix.service.transfer.http.converter;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Defines a converter for the http body. All messages must have a specific format, which is specified by the
 * converted {@link #getContentType()}.
 *
 */
public interface IHttpBodyConverter {

	/**
	 * Returns the length of the content that will be sent to a remote host.
	 * 
	 * @param object the object to send
	 * @return the length of the content (unbroken)
	 */
	public long getContentLength(Object object);
	
	/**
	 * The content-type of the http body.
	 * 
	 * @return the getContentType as raw value
	 */
	public String getContentType();
	
	/**
	 * Read the given body from the {@link InputStream} and interpret it as an java object 
	 * (or a part of it) of a given class.
	 * 
	 * @param inputStream containing the body
	 * @return the java object read from the body
	 * @throws IOException if reading the stream fails
	 * @throws HttpBodyConverterException if the body couldn't be coded
	 */
	public Object read(InputStream inputStream) throws HttpBodyConverterException, IOException;
	
	/**
	 * Called when the current operations are finished. Some instances may keep some state-specific information in
	 * memory that must be resetted before the next usage.
	 */
	public void reset();
	
	/**
	 * Checks if this converted supports the given class to be written / read.
	 * 
	 * @param classType to check
	 * @return true if the class is supported (or a sub-type)
	 */
	public boolean supportsClass(Class<?> classType);
	
	/**
	 * Checks if this converted supports a particular content-type.
	 * 
	 * @param contentType to check
	 * @return true if this converter can read this content type
	 */
	public boolean supportsContentType(String contentType);
	
	/**
	 * Writes the given object to the {@link OutputStream} in order to generate the http body.
	 * 
	 * @param object the object to write
	 * @param outputStream the stream on which the body should be written on
	 * @throws IOException if writing the body fails
	 */
	public void write(Object object, OutputStream outputStream) throws IOException;
}
