package com.dravanix.model;

import java.io.Serializable;

/** Anything stored on the server and known by its uuid. */
public interface IEntity extends Serializable {

	String getUuid();
}
