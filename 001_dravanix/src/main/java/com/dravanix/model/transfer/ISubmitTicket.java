package com.dravanix.model.transfer;

/**
 * The upload ticket of a submit box upload.
 */
public interface ISubmitTicket extends IUploadTicket {
}
