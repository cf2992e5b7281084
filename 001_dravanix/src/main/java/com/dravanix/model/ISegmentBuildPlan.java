/*
 * A model entity type; it declares no methods beyond IEntity.
 */
package com.dravanix.model;

public interface ISegmentBuildPlan extends IEntity {
}
