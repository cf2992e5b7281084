/*
 * Groups upload segments into one reference whose length is the sum of their lengths, kept in
 * insertion order.
 */
package com.dravanix.content;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;

/**
 * Several upload segments sent in one request.
 */
public class MultiClientSegmentContentReference implements IContentReference {

	private static final long serialVersionUID = 1L;

	@Getter
	private final List<IClientSegmentContentReference> segmentContentReferences = new ArrayList<>();

	public void add(IClientSegmentContentReference reference) {
		segmentContentReferences.add(reference);
	}

	public IClientSegmentContentReference remove(int index) {
		return segmentContentReferences.remove(index);
	}

	public int getSize() {
		return segmentContentReferences.size();
	}

	/**
	 * @return the summed length of all segments
	 */
	@Override
	public long getLength() {
		// Summed again on every call, so adding or removing segments changes it at once. For
		// example, segments of 3 and 5 bytes give 8, and an empty list gives 0.
		return segmentContentReferences.stream().mapToLong(IContentReference::getLength).sum();
	}

	@Override
	public String toString() {
		return "MultiClientSegmentContentReference[" + getSize() + " segments, " + getLength() + " bytes]";
	}
}
