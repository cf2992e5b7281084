/*
 * Security level check that allows every level unconditionally and reads no configuration.
 */
package com.dravanix.client.util;

import com.dravanix.util.ISecurityLevelHolder;

import lombok.NoArgsConstructor;

@NoArgsConstructor
public class SentDeliverySecurityLevelHolder implements ISecurityLevelHolder {

  @Override
  public boolean isSecurityLevelAllowed(int securityLevel) {
    return true;
  }

}
