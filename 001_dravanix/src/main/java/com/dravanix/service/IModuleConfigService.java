package com.dravanix.service;

import java.util.Set;

/**
 * Dependency and dependent lookups are transitive and may include modules that direct registry
 * lookups miss. They return empty sets, so callers need not check for null.
 */
public interface IModuleConfigService extends IService {
    /**
     * Examines if a module is enabled in the software license.
     *
     * @param module The module to check for.
     * @return True if the module is enabled in the current license.
     */
    boolean isModuleLicensed(String module);

    /**
     * Determines the module name that corresponds
     * to the <code>:enabled</code> property of a module.
     * It can be used to disambiguate if a property
     * is a <code>:enabled</code> property.
     *
     * @param propertyName The full propertyName of the model that the
     *                     enabled property is asked for.
     * @return The module name derived from the property name.
     */
    String getModuleEnabledPropertyName(String propertyName);

    /**
     * Tracks transitive module dependencies which might not be part of the list
     * from ConfigProviderRegistry#getModuleDependencies, a version of the function
     * which finds the transitive list of dependent modules.
     *
     * @param module The moduleName to track the dependencies for.
     * @return The set of dependencies or an empty set if there are no dependencies.
     */
    Set<String> getAllModuleDependencies(String module);

    /**
     * Tracks transitive module dependents which might not be part of the list
     * from ConfigProviderRegistry#getModuleDependents.
     *
     * @param module The moduleName to track the dependents for.
     * @return The set of dependents or an empty set if there are no dependents.
     */
    Set<String> getAllModuleDependents(String module);

    /**
     * Determines if a property refers to a module enabled property.
     *
     * @param propertyName The property to check for being a module enabled property marker.
     * @return True if the property is a module enabled property.
     */
    boolean isModuleEnabledProperty(String propertyName);

}
