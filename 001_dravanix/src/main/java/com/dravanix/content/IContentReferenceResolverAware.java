/*
 * Lets a resolver be set on objects that need to open content references.
 */
package com.dravanix.content;

public interface IContentReferenceResolverAware {

	void setContentReferenceResolver(ContentReferenceResolver resolver);
}
