package com.dravanix.model;

/**
 * A stored segment of a file node.
 */
public interface ISegment extends IEntity {
}
