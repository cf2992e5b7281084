package com.dravanix.model;

/** An entity whose content is encrypted with an access key handed out through access descriptors. */
public interface IAccessible extends IEntity {
}
