package com.dravanix.service;

public interface IQuotaService extends IService {

    /**
     * Returns a boxed Long like the other quota lookups, so unboxing a null result would throw
     * NullPointerException.
     */
    Long getCurrentSpaceUsed(String tenantUuid);

    /**
     * Get the amount of bytes available for the given tenant in storage.
     * @param tenantUuid - Tenant to check the remaining storage for
     * @return The remaining amount available in bytes
     */
    Long getBytesAvailableForUser(String tenantUuid);

    /**
     * Get the current amount of storage used by the user.
     * @param tenantUuid - Tenant to check the space used for.
     * @return The current amount of storage used
     */
    Long getCurrentSpaceUsedByUser(String tenantUuid);

    /**
     * Get the amount of bytes already used by all users in the system in storage.
     * @return The used amount in bytes
     */
    Long getCurrentSpaceUsedOnSystem();
}
