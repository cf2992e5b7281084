package com.dravanix.service.transfer.http;

import com.dravanix.service.transfer.ITransferProcess;

/**
 * Provides Http specific functionality for {@link ITransferProcess}.
 *
 */
public interface IHttpTransferProcess extends ITransferProcess {

    /**
     * Sets the event scope of this transfer process.
     * @param scope
     */
    @Override
    void setEventScope(int scope);

}
