package com.dravanix.config.model;

/**
 * Definition of a group of configuration properties (served by the config service).
 */
public interface IPropertyGroupDefinition {
}
