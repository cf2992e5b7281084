package com.dravanix.service;

import com.dravanix.model.ISegment;

import java.io.InputStream;

/**
 * Both index and offset locate the segment. With a uniform segment size s, segment i starts at
 * i*s, e.g. index 2 with 4096-byte segments starts at 8192.
 */
public interface IUploadTransferService extends ITransferService {

    /**
     * Receive a segment for a file. Will receive the segment into the cache
     * and submit it to the pairing queue.
     *
     * @param transferTicketUuid UUID of the ticket owning the file
     * @param fileUuid           UUID of the file
     * @param index              Index of the segment to be received
     * @param size               Size of the segment
     * @param checksum           MD5 or SHA512 checksum of the segment
     * @param offset             Offset in bytes where the segment begins.
     * @param requestInputStream Input stream of the segment contents
     * @return See commited segment and its blob.
     */
    ISegment receiveSegment(String transferTicketUuid, String fileUuid, int index, long size, String checksum, long offset, InputStream requestInputStream);

}
