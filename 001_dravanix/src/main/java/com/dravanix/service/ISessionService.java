package com.dravanix.service;

import com.dravanix.info.ISessionInfo;

import java.util.List;

/**
 * Service for handling operations related to {@link com.dravanix.model.ISession}
 */
public interface ISessionService extends IService {


    /**
     * Count sessions that are active. A session is active if it isn't invalidated.
     *
     * @return The total count of all active sessions managed by the application
     */
    int countSessions();

    /**
     * Get sessions that should be shown to the user.
     *
     * @param upToNumberOfValuesToReturn amount of values to return
     * @param offset                     offset to start from
     * @param sortField                  the field to sort by
     * @param sortOrder                  the sort order (ASC/DESC)
     * @param searchPattern              optional search pattern
     * @return List of sessions
     */
    List<ISessionInfo> findPageOfSessions(Integer upToNumberOfValuesToReturn, Integer offset, String sortField, String sortOrder, String searchPattern);

    /**
     * Count sessions that should be shown to the user.
     *
     * @param searchPattern Optional search pattern
     * @return The filtered active sessions managed by the application
     */
    int countAllEntitiesBySearchPattern(String searchPattern);

    /**
     * Invalidate a session.
     * @param sessionUuid The uuid of the session to invalidate.
     */
    void invalidateSession(String sessionUuid);

}
