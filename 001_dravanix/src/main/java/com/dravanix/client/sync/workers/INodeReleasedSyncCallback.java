/*
 * Abstract action that bundles a sync resolution queue, a node and its local file, which
 * subclasses read through getters when actionOnNodeReleased runs.
 */
package com.dravanix.client.sync.workers;

import com.dravanix.client.sync.filesystem.LocalFile;
import com.dravanix.client.sync.resolution.queue.ISyncResolutionQueue;
import com.dravanix.model.INode;

import lombok.AllArgsConstructor;
import lombok.Getter;

@AllArgsConstructor
@Getter
abstract public class INodeReleasedSyncCallback {
	private ISyncResolutionQueue syncQueue;
	private INode node;
	private LocalFile file;
	
	abstract public void actionOnNodeReleased() throws Exception;
}
