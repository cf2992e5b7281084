package com.dravanix.content;

import java.io.IOException;
import java.nio.file.Files;

import lombok.Getter;
import lombok.Setter;
import lombok.extern.log4j.Log4j2;

/**
 * Collects upload segments until their summed length reaches the minimum length, so that one request
 * carries several segments.
 */
@Log4j2
public class ContentReferenceCache {

	private final long minLength;

	@Getter
	private MultiClientSegmentContentReference multiClientSegmentContentReference = new MultiClientSegmentContentReference();

	/**
	 * Whether {@link #clear()} deletes the segment files.
	 */
	@Setter
	private boolean deleteReferencesOnClear;

	public ContentReferenceCache(long minLength) {
		this.minLength = minLength;
	}

	public void addContentReference(IClientSegmentContentReference reference) {
		multiClientSegmentContentReference.add(reference);
	}

	public boolean isMinLengthReached() {
		return multiClientSegmentContentReference.getLength() >= minLength;
	}

	public int getSize() {
		return multiClientSegmentContentReference.getSize();
	}

	/**
	 * Starts a new, empty collection; the one handed out before keeps its segments.
	 */
	public void clear() {
		if (deleteReferencesOnClear) {
			for (IClientSegmentContentReference reference : multiClientSegmentContentReference.getSegmentContentReferences()) {
				if (reference instanceof FileContentReference file) {
					try {
						Files.deleteIfExists(file.createFile());
					} catch (IOException e) {
						log.warn("Could not delete segment file of {}", reference, e);
					}
				}
			}
		}
		multiClientSegmentContentReference = new MultiClientSegmentContentReference();
	}

	@Override
	public String toString() {
		return "ContentReferenceCache[min " + minLength + " bytes, " + multiClientSegmentContentReference + "]";
	}
}
