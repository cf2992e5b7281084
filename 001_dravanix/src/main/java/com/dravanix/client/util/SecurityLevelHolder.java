/*
 * Answers whether a delivery security level is permitted, using four boolean config flags that are
 * read once at construction into a map keyed by level. Levels 0, 10, 20 and 30 map to the flags
 * numbered 1 to 4, and any other level is reported as not allowed.
 */
package com.dravanix.client.util;

import com.dravanix.service.IConfigService;
import com.dravanix.util.ISecurityLevelHolder;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.ObjectUtils;

public class SecurityLevelHolder implements ISecurityLevelHolder {


  private IConfigService configService;

  private Map<Integer, Boolean> securityLevelMap;

  /**
   * Creates instance based on config service values.
   * 
   * @param configService to provide the values.
   */
  public SecurityLevelHolder(IConfigService configService) {
    this.configService = configService;
    initializeSecurityLevelsWithService();
  }

  private void initializeSecurityLevelsWithService() {
    securityLevelMap = new HashMap<>(4);

    Boolean basicEnabled = configService.findValueBoolean(
        "dravanix.allow.security.level.1");
    securityLevelMap.put(0, basicEnabled);

    Boolean extendedAutoEnabled = configService.findValueBoolean(
        "dravanix.allow.security.level.2");
    securityLevelMap.put(10, extendedAutoEnabled);

    Boolean extendedManualEnabled = configService.findValueBoolean(
        "dravanix.allow.security.level.3");
    securityLevelMap.put(20, extendedManualEnabled);

    Boolean standardCryptoEnabled = configService.findValueBoolean(
        "dravanix.allow.security.level.4");
    securityLevelMap.put(30, standardCryptoEnabled);
  }

  @Override
  public boolean isSecurityLevelAllowed(int securityLevel) {
    // A level missing from the map, or one whose flag was stored as null, falls back to false; for
    // example, level 15 returns false.
    return ObjectUtils.defaultIfNull(securityLevelMap.get(securityLevel), Boolean.FALSE);
  }


}
