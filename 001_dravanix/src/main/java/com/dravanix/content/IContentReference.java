package com.dravanix.content;

import java.io.Serializable;

/**
 * Points to binary content stored elsewhere; a {@link ContentReferenceResolver} opens it.
 */
public interface IContentReference extends Serializable {

	long getLength();
}
