package com.dravanix.service.transfer;

import com.dravanix.exception.DownloadException;
import com.dravanix.exception.transfer.ReviewNotYetFinishedException;
import com.dravanix.exception.transfer.TransferException;
import com.dravanix.file.strategy.IFileExistsStrategy;
import com.dravanix.io.IFileBuilder;
import com.dravanix.model.IDelivery;
import com.dravanix.model.INode;
import com.dravanix.model.transfer.IDownloadTicket;

import java.io.IOException;
import java.nio.file.Path;
import java.util.Set;

/**
 * Interface for the download process.
 */
public interface IDownloadProcess
    extends ITransferProcess
{
  /**
   * Will download a delivery using the supplied ticket into the supplied folder using the fallback name
   * 
   * @param downloadTicket
   *          the ticket of the download
   * @param folder
   *          the folder download the files too
   * @throws TransferException
   *           thrown if the transfer fails
   * @throws IOException
   *           thrown if the folder contains a non physical file object
   */
  public void download( IDownloadTicket downloadTicket,
                        Path folder )
      throws TransferException,
      IOException;

  /**
   * Will download a delivery into the supplied folder using the supplied name if it doesn't already exists.
   * 
   * @param delivery
   *          the delivery
   * @param folder
   *          the folder to download stuff too
   * @param name
   *          the name to use for the project to download
   * @throws TransferException
   *           thrown if the transfer failed, e.g. server side errors of the client context
   * @throws ReviewNotYetFinishedException
   *           thrown if this delivery is still within the revision phase
   * @throws DownloadException
   *           thrown if the supplied downloadFile is not pointing to a non directory file.
   */
  public void downloadDelivery( IDelivery delivery,
                                Path folder,
                                String name )
      throws TransferException,
      ReviewNotYetFinishedException,
      DownloadException;

  /**
   * Will download a delivery into the supplied folder using the supplied name if it doesn't already exist already.
   * 
   * @param deliveryUuid
   *          the uuid of the delivery
   * @param folder
   *          the folder to download stuff too
   * @param name
   *          the name to use for the project to download
   * @throws TransferException
   *           thrown if the transfer failed, e.g. server side errors of the client context
   * @throws ReviewNotYetFinishedException
   *           thrown if this delivery is still within the revision phase
   * @throws DownloadException
   *           thrown if the supplied downloadFile is not pointing to a non directory file.
   */
  public void downloadDeliveryByUuid( String deliveryUuid,
                                      Path folder,
                                      String name )
      throws TransferException,
      ReviewNotYetFinishedException,
      DownloadException;

  /**
   * Will download the supplied node into a folder with the same name in the supplied folder.
   * 
   * @param node
   *          The node to download
   * @param folder
   *          the target folder the download will be downloaded too
   * @throws TransferException
   *           thrown if the transfer fails, e.g. server side errors of the client context. Check the causing exception
   *           in this case
   * @throws ReviewNotYetFinishedException
   *           thrown if the delivery containing the node is still within the revision phase.
   */
  public void downloadNode( INode node,
                            Path folder )
      throws TransferException,
      ReviewNotYetFinishedException;

  /**
   * Will download a set of nodes.
   * 
   * @param nodes
   *          the set of nodes
   * @param folder
   *          target folder where each node will be downloaded with their name inside.
   * @throws TransferException
   *           thrown if the transfer fails, e.g. server side errors of the client context. Check the causing exception
   *           in this case
   * @throws ReviewNotYetFinishedException
   *           thrown if the delivery containing the node is still within the revision phase.
   */
  public void downloadNodes( Set<INode> nodes,
                             Path folder )
      throws TransferException,
      ReviewNotYetFinishedException;

  /**
   * @return the download ticket
   */
  public IDownloadTicket getDownloadTicket();

  /**
   * @param fileBuilder
   *          the file builder to use
   */
  public void setFileBuilder( IFileBuilder fileBuilder );

  /**
   * Sets the file exists strategy.
   * <p/>
   * This is the strategy how to handle existing files within the download process.
   * 
   * @param fileExistStrategy
   *          the strategy
   */
  public void setFileExistsStrategy( IFileExistsStrategy fileExistStrategy );

  /**
   * @param segmentTmpFolder
   *          the inner state file folder to use
   */
  public void setSegmentTmpFolder( Path segmentTmpFolder );

}
