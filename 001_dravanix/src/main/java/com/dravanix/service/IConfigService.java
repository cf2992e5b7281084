/*
 * Reads and writes configuration properties, either globally or on a given IPropertyProvider, and
 * lists property definitions for the caller's authorities and user groups. Values come back as
 * Serializable, String or Boolean.
 */
package com.dravanix.service;

import com.dravanix.config.manager.ConfigException;
import com.dravanix.config.model.IPropertyDefinition;
import com.dravanix.config.model.IPropertyGroupDefinition;
import com.dravanix.dto.rest.ApiInfoREST;
import com.dravanix.model.IPropertyProvider;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public interface IConfigService extends IService {
    ApiInfoREST buildApiInfo();
    List<IPropertyGroupDefinition> findWritablePropertyDefinitionsForAuthorities();
    Map<String, List<IPropertyDefinition>> findGroupedPropertyDefinitionsForUserGroups();
    /**
     * findValue and findValueString each have a provider-scoped form and a global form.
     */
    Serializable findValueOnPropertyProvider(String key, IPropertyProvider propertyProvider);
    Serializable findValue(String key);
    String findValueStringOnPropertyProvider(String key, IPropertyProvider propertyProvider);
    String findValueString(String key);
    Boolean findValueBoolean(String key);
    /**
     * Saving returns a boolean and can throw ConfigException; this overload targets a provider,
     * and the next one has none.
     */
    boolean saveValues(Map<String, Serializable> values, IPropertyProvider propertyProvider) throws ConfigException;
    boolean saveValues(Map<String, Serializable> values) throws ConfigException;
}
