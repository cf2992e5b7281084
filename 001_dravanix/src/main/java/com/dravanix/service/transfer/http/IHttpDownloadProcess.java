package com.dravanix.service.transfer.http;

import com.dravanix.service.transfer.IDownloadProcess;

/**
 * Http Variant for download.
 * Listens for segment download events reported via the callback mechanism.
 */
public interface IHttpDownloadProcess extends IDownloadProcess, IHttpTransferProcess {

}
