/*
 * Process-wide registry of upload processes and their callbacks, keyed by upload ticket uuid; a
 * paused upload is put here and later looked up to resume it. Every map access is synchronized on
 * the single instance, and put and remove always change both maps together.
 */
package com.dravanix.client.swing.progress;

import com.dravanix.service.transfer.IUploadProcess;

import java.util.HashMap;
import java.util.Map;

/**
 * Pool of paused upload processes and their callbacks, keyed by upload ticket uuid.
 */
public class UploadProcessPool {

  private static volatile UploadProcessPool instance;

  private UploadProcessPool() {
    // Private constructor for singleton
  }

  /**
   * The instance is created on the first call; synchronization makes concurrent first calls share
   * one instance.
   */
  public static synchronized UploadProcessPool getInstance() {
    if (instance == null) {
      instance = new UploadProcessPool();
    }
    return instance;
  }

  private Map<String, IUploadProcess> pool;
  private Map<String, ShareUploadAction.IUploadCallback> callbackCache;
  {
    pool = new HashMap<>();
    callbackCache = new HashMap<>();
  }

  /**
   * Returns null when nothing is stored for the uuid, or when a null callback was stored together
   * with the process.
   */
  public synchronized ShareUploadAction.IUploadCallback getCallback(String ticketUuid) {
    return callbackCache.get(ticketUuid);
  }

  public synchronized IUploadProcess getUploadProcess(String ticketUuid) {
    return pool.get(ticketUuid);
  }

  public synchronized void putUploadProcess(String ticketUuid, IUploadProcess process,
                                            ShareUploadAction.IUploadCallback callback) {
    pool.put(ticketUuid, process);
    callbackCache.put(ticketUuid, callback);
  }

  public synchronized void removeUploadProcess(String ticketUuid) {
    pool.remove(ticketUuid);
    callbackCache.remove(ticketUuid);
  }

}
