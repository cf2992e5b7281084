package com.dravanix.model;

public interface ISegmentBuildPlan extends IEntity {

	int getIndex();

	long getLength();

	String getHash();
}
