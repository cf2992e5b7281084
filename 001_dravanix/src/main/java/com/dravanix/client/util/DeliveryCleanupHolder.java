package com.dravanix.client.util;

import com.dravanix.service.IConfigService;

import lombok.Getter;

/**
 * Reads the cleanup settings once at construction, so later config changes are not seen by an
 * existing instance.
 */
public class DeliveryCleanupHolder {

  @Getter
  private int min;

  private final int max;

  private final boolean globalEnabled;

  private final boolean groupEnabled;

  private final boolean userEnabled;

  /**
   * Creates delivery cleanup holder.
   * 
   * @param service the config service
   */
  public DeliveryCleanupHolder(IConfigService service) {
    String max = service.findValueString("dravanix.delivery.cleanup.expiration.max");
    String min = service.findValueString("dravanix.delivery.cleanup.expiration.min");

    // Integer.parseInt throws NumberFormatException if either value is missing or not a plain
    // integer, so construction fails on bad config.
    this.max = Integer.parseInt(max);
    this.min = Integer.parseInt(min);

    globalEnabled = service.findValueBoolean("dravanix.delivery.cleanup.global.enabled");
    groupEnabled = service.findValueBoolean("dravanix.delivery.cleanup.enabled");
    userEnabled = service.findValueBoolean("dravanix.delivery.cleanup.expiration.custom.enabled");
  }

  /**
   * Gets the max value for delivery expiration. Provided max expiration values requires
   * that expiration is enabled.
   * 
   * @return max expiration value, or 0 if expiration is disabled
   */
  public int getMax() {
    return isExpirationEnabled() ? max : 0;
  }

  /**
   * Returns true if user delivery expiration is enabled.
   * 
   * @return true if global, group and user expiration is enabled.
   */
  public boolean isExpirationCustomizable() {
    return globalEnabled && groupEnabled && userEnabled;
  }

  /**
   * Returns true if group and global delivery expiration is enabled.
   * 
   * @return true if both group and global expiration is enabled.
   */
  public boolean isExpirationEnabled() {
    return globalEnabled && groupEnabled;
  }
}
