package com.dravanix.config.model;

/**
 * Definition of one configuration property (served by the config service).
 */
public interface IPropertyDefinition {
}
