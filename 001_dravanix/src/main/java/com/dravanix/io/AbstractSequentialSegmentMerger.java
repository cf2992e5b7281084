package com.dravanix.io;

import com.dravanix.model.IFileNode;

import java.io.OutputStream;
import java.util.Collection;

/**
 * Subclasses supply the deliverable start and finish hooks and set the target stream.
 * getTargetStream returns null until a subclass calls setTargetStream.
 */
public abstract class AbstractSequentialSegmentMerger extends SequentialSegmentIterator implements ISegmentMerger {
	
	private OutputStream targetStream;
	
	/**
	 * Constructor
	 * @param sources a collection of source nodes
	 */
	public AbstractSequentialSegmentMerger(Collection<IFileNode> sources) {
		super(sources);
	}
	
	@Override
	public OutputStream getTargetStream() {
		return this.targetStream;
	}
	
	/**
	 * Sets the output stream to whom the segments are merged
	 * @param targetStream the OutputStream target
	 */
	protected void setTargetStream(OutputStream targetStream) {
		this.targetStream = targetStream;
	}

	@Override
	protected abstract void onDeliverableFinished(IFileNode deliverable);

	@Override
	protected abstract void onDeliverableStarted(IFileNode deliverable);

}
