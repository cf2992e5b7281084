/*
 * Access-descriptor queries by node; hasUserAccessToNodes answers many node uuids at once as a map
 * of booleans.
 */
package com.dravanix.service;

import java.util.List;
import java.util.Map;

public interface IAccessDescriptorService extends IService {
    boolean hasSharePendingAccessDescriptors(String nodeUuid);
    Map<String, Boolean> hasUserAccessToNodes(List<String> nodeUuid, String accessibleUuid);
}
