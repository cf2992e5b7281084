package com.dravanix.service.transfer.http;

import com.dravanix.service.transfer.IUploadProcess;

/**
 * Http Variant for upload.
 */
public interface IHttpUploadProcess extends IUploadProcess, IHttpTransferProcess {

}
