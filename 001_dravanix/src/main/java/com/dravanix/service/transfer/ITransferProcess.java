package com.dravanix.service.transfer;

import com.dravanix.service.composite.IServiceComposite;

/**
 * Interface for the different sorts of a transfer job.
 * <p/>
 * Basically this is an independent unit which is available after being created by the composite factory. It contains a
 * service context and can be used for transferring files for example. This job only gives access to configuring this
 * particular job and dependent process calls. Getting the state and/or manipulating some properties is not given here.
 * Therefore there exists a ticket for each role of job (upload, download, zip).<br>
 * In order to register job-listener to get notified about the state you need to use the ticket accordingly to the job.
 * See the documentation of each type of job.<br>
 * To configure credentials you typically do this at the connection, which it also using this job definition.
 */
@FunctionalInterface
public interface ITransferProcess
    extends IServiceComposite
{

  /**
   * Allows to set an event scope for this transfer.
   * <p/>
   * This only allows propagating events to listeners having their scopes set correctly.
   * 
   * @param eventScope
   *          the event code(s) of the scope
   */
  public void setEventScope( int eventScope );

}
