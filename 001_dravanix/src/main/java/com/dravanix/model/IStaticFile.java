/*
 * A serializable model type; it declares no methods of its own.
 */
package com.dravanix.model;

import java.io.Serializable;

public interface IStaticFile extends Serializable {
}
