package com.dravanix.servlet;

import org.apache.commons.fileupload.UploadContext;

/**
 * Lets commons-fileupload parse a multipart HTTP response like a request.
 */
public interface ResponseContext extends UploadContext {
}
