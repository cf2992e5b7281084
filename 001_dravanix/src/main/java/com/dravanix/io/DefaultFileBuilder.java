package com.dravanix.io;

import com.dravanix.client.event.IClientEventPublisher;
import com.dravanix.client.event.impl.ClientEventMergePhaseFinished;
import com.dravanix.client.event.impl.ClientEventMergePhaseStarted;
import com.dravanix.client.event.impl.ClientEventMergeSegmentFinished;
import com.dravanix.client.event.impl.ClientEventMergeSegmentStarted;
import com.dravanix.crypto.ICryptoEngine;
import com.dravanix.crypto.ICryptoFactory;
import com.dravanix.file.action.FileRenameAction;
import com.dravanix.file.action.IFileAction;
import com.dravanix.file.strategy.DefaultFileExistsStrategy;
import com.dravanix.file.strategy.IFileExistsStrategy;
import com.dravanix.model.IDeliverableBuildPlan;
import com.dravanix.model.IDeliveryBuildPlan;
import com.dravanix.model.ISegmentBuildPlan;
import com.dravanix.resolver.FileResource;
import com.dravanix.resolver.IResource;
import com.dravanix.resolver.buildplan.DefaultSegmentFileResourceResolver;
import com.dravanix.resolver.buildplan.DeliverableBuildPlanResourceReference;
import com.dravanix.resolver.buildplan.DeliverableBuildPlanResourceResolver;
import com.dravanix.resolver.buildplan.SegmentBuildPlanFileResourceResolver;
import com.dravanix.resolver.buildplan.SegmentBuildPlanResourceReference;
import com.dravanix.util.Assert;
import com.dravanix.util.CryptoUtil;
import com.dravanix.util.FileUtil;
import com.dravanix.util.StringUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

import javax.crypto.SecretKey;

import lombok.Setter;
import lombok.extern.log4j.Log4j2;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * 
 * Implementation that builds files by merging segment files together.
 * 
 *
 */
@Log4j2
public class DefaultFileBuilder implements IFileBuilder {

	private IClientEventPublisher publisher;
	
	/**
	 * the segment resource resolver passed via the constructor 
	 */
	private SegmentBuildPlanFileResourceResolver segmentFileResolver;
	
	/**
	 * the output resource resolver passed via the constructor
	 */
	private DeliverableBuildPlanResourceResolver deliverableFileResolver;
	
	/**
	 * indicates whether segment files shall be deleted after building. Defaults to <code>true</code>
	 */
	private boolean deleteSegmentFiles = true;
	
	/**
	 * crypto factory that should be used to decrypt a file.
	 */
	@Setter
	private ICryptoFactory cryptoFactory;

	/**
	 * strategy for overwriting files
	 */
	@Setter
	private IFileExistsStrategy fileExistsStrategy = new DefaultFileExistsStrategy();

	/**
	 * The event scope
	 */
	private int eventScope;

	/**
	 * Constructor.
	 * @param eventScope the event scope
	 * @param segmentFileResolver the segment resource resolver
	 * @param deliverableFileResolver the deliverable resource resolver
	 * @param publisher the event publisher
	 */
	public DefaultFileBuilder(int eventScope,
	        SegmentBuildPlanFileResourceResolver segmentFileResolver,
			DeliverableBuildPlanResourceResolver deliverableFileResolver, IClientEventPublisher publisher) {
		// The publisher may be null: every publish helper returns early without it. The two
		// resolvers are required because build dereferences them for every deliverable and
		// segment.
		Assert.notNull(segmentFileResolver, "Segment resolver may not be null!");
		Assert.notNull(deliverableFileResolver, "Deliverable resolver may not be null!");
		this.eventScope = eventScope;
		this.publisher = publisher;
		this.segmentFileResolver = segmentFileResolver;
		this.deliverableFileResolver = deliverableFileResolver;
	}
	
	/**
	 * Constructor (Convenience constructor that automatically creates SegmentBuildPlanFileResourceResolver and DeliverableBuildPlanResourceResolver)
	 * @param eventScope the event scope
	 * @param segmentFolder the folder in which the segments are
	 * @param deliverableFolder the folder in which the deliverables should be created
	 * @param publisher the event publisher
	 */
	public DefaultFileBuilder(int eventScope, Path segmentFolder, Path deliverableFolder, IClientEventPublisher publisher) {
		this(eventScope, new DefaultSegmentFileResourceResolver(segmentFolder), new DeliverableBuildPlanResourceResolver(deliverableFolder), publisher);
	}
	
	@Override
	public void build(IDeliveryBuildPlan deliveryPlan, String decryptPrivateKey) throws IOException {
		/* Fire event for merge start */
		publishMergePhaseStarted(deliveryPlan);
		
		// Deliverables are built one after another into separate targets.
		List<? extends IDeliverableBuildPlan> deliverablePlans = deliveryPlan.getDeliverableBuildPlans();
		for (IDeliverableBuildPlan deliverablePlan : deliverablePlans) {
			
			// Only the first resolved resource is used as the target. The file-exists handling
			// below may rename it before any byte is written.
			FileResource deliverableFile = (FileResource) deliverableFileResolver
					.resolve(new DeliverableBuildPlanResourceReference(deliverablePlan))
					.get(0);

			if (deliverableFile.exists()) {
				// True means the deliverable is skipped entirely. For action type 1 its segments
				// have already been disposed.
				if (handleFileExists(deliveryPlan, deliverablePlan, deliverableFile)) {
					continue;
				}
			}
			
			log.info("Building delivery plan for '{}' [Ticket is: {}]", deliverableFile.getAbsolutePath(), deliveryPlan.getDownloadTicketUuid());
			
			final ICryptoEngine decryptEngine;
			/* Determine encryption metadata */
			String accessKey = deliverablePlan.getAccessKey();
			boolean needToDecrypt = accessKey != null;
			
			/* Open output streams */
			final BufferedOutputStream targetOutputStream = new BufferedOutputStream(deliverableFile.openOutputStream());
			
			// The target stream is already open here, so each early exit closes it before
			// throwing.
			if (needToDecrypt) {
				if (cryptoFactory == null) {
					IOUtils.closeQuietly(targetOutputStream);
					throw new IOException("Cannot create decryption output stream: No crypto factory set. Please set a crypto factory before build start!");
				}
				if (decryptPrivateKey == null) {
					IOUtils.closeQuietly(targetOutputStream);
					throw new IllegalStateException("Cannot decrypt: Private key of user not found!");
				}
				
				try {
					/* Decrypt aes key */
					CryptoUtil cryptoUtil = CryptoUtil.getInstance();
					SecretKey aesKey = cryptoUtil.decryptAccessKey(accessKey, decryptPrivateKey);
					
					/* Instantiate CryptoEngine for decryption of following segments */
					decryptEngine = cryptoFactory.createCryptoEngine("AES", aesKey);
				} catch (Throwable t) {
					IOUtils.closeQuietly(targetOutputStream);
					throw t;
				}
			} else {
				decryptEngine = null;
			}
				
			try
			{
				// Segments are appended in list order to one shared target stream. The deliverable
				// is the plain concatenation of the segments, decrypted per segment when an access
				// key exists.
				long mergedBytes = 0;
				/* Merge segments to target output stream */
				List<? extends ISegmentBuildPlan> segments = deliverablePlan.getSegmentBuildPlans();
				for (ISegmentBuildPlan segment : segments) {
				
					/* Get segment objection and resolve file */
					SegmentBuildPlanResourceReference resourceRef = new SegmentBuildPlanResourceReference(deliveryPlan, deliverablePlan, segment);
					IResource segmentFile = segmentFileResolver.resolve(resourceRef).get(0);
					
					/* inform client that segment is being merged to output */
					publishMergeSegmentStarted(segment);
					
					/* Check target folder has size for segment file */
					long freeSpaceOnTarget = deliverableFile.getUsableSpace();
					// This only logs a warning. The copy still runs and may fail later with an I/O
					// error.
					if(freeSpaceOnTarget < segmentFile.getLength()){
						log.warn("There is less usable space ({} bytes) then segment resource({} bytes) needs on target folder '{}'", freeSpaceOnTarget, segmentFile.getLength(), deliverableFile.getAbsolutePath());
					}
					
					/* Copy/Other strategy per segment, depending on encryption metadata */
					try (InputStream in = new BufferedInputStream(segmentFile.openInputStream())) {
						if (needToDecrypt) {
							mergedBytes += decryptEngine.decryptStream(in, targetOutputStream, false);
							log.info("Decryption '{} -> {}' finished", segmentFile.getAbsolutePath(), deliverableFile.getAbsolutePath());
						} else {
							log.info("Copying {} -> {}", segmentFile.getAbsolutePath(), deliverableFile.getAbsolutePath());
							mergedBytes += IOUtils.copy(in, targetOutputStream);
						}
					} catch (Exception e) {
						/* Cleanup target: close the target stream before disposing the target */
						IOUtils.closeQuietly(targetOutputStream);
						deliverableFile.dispose();
						throw e;
					}
					
					/* Dispose segment file if enabled */
					if (deleteSegmentFiles) {
						// A segment is disposed only after it has been fully written to the
						// target, so a failing segment keeps its file.
						segmentFile.dispose();
					}
					
					/* inform client that segment is finished merging to output */
					publishMergeSegmentFinished(segment, deliveryPlan);
				}
				
				log.info("A total of {} bytes are transferred from segments to '{}'", mergedBytes, deliverableFile.getAbsolutePath());
			} finally {
				/* Close target stream */
				IOUtils.closeQuietly(targetOutputStream);
				
				/* set timestamp if file exists */
				if(deliverableFile.exists())
					deliverableFile.setLastModified(deliverablePlan.getLastModified());
			}
		}
		
		/* Fire event for merge finished */
		publishMergePhaseFinished(deliveryPlan);
	}

	@Override
	public void disposeSegments(IDeliveryBuildPlan deliveryPlan, IDeliverableBuildPlan deliverable) throws IOException {
		List<? extends ISegmentBuildPlan> segments = deliverable.getSegmentBuildPlans();
		for (ISegmentBuildPlan segment : segments) {
			SegmentBuildPlanResourceReference ref = new SegmentBuildPlanResourceReference(deliveryPlan, deliverable, segment);
			// This resolves the same resource as build does, so it removes the segment files of a
			// deliverable that is skipped.
			IResource segmentFile = segmentFileResolver.resolve(ref).get(0);
			segmentFile.dispose();
		}
	}

	/**
	 * @return the deliverableFileResolver
	 */
	@Override
	public DeliverableBuildPlanResourceResolver getDeliverableFileResolver() {
		return deliverableFileResolver;
	}
	
	/**
	 * @return the segmentFileResolver
	 */
	@Override
	public SegmentBuildPlanFileResourceResolver getSegmentFileResolver() {
		return segmentFileResolver;
	}

	/**
	 * Handle file names that already exist in filesystem.
	 * <p>Take decision what to do with file, depending on fileExistsStrategy.
	 * <p>This method may call itself recursively.
	 * 
	 * @param deliveryPlan
	 * @param deliverable
	 * @param deliverableFile
	 * @return true if the deliverable shall be skipped
	 * @throws IOException 
	 */
	private boolean handleFileExists(IDeliveryBuildPlan deliveryPlan, IDeliverableBuildPlan deliverable, FileResource deliverableFile) throws IOException {
		String fullname = deliverableFile.getName();
		String path = deliverableFile.getAbsolutePath();

		IFileAction fileAction = fileExistsStrategy.getActionForFile(path, fullname);

		/* skip set if file dont need to be download anymore */
		boolean skip = false;

		// Type 1 skips the download and drops its segments. Type 2 renames the target to the
		// strategy's name. Type 3 picks a unique name in the same folder. Any other type returns
		// false, and build then writes over the existing file.
		if (fileAction.getType() == 1) {
			disposeSegments(deliveryPlan, deliverable);
			skip = true;
		} else if (fileAction.getType() == 2) {
			if (FileRenameAction.class.isAssignableFrom(fileAction.getClass()) == false) {
				throw new IllegalArgumentException("If the action type is \"rename\" an instance of FileRenameAction should be passed here.");
			}

			FileRenameAction fileRenameAct = (FileRenameAction) fileAction;
			String newName = fileRenameAct.getNewName();

			// The equality check follows the file system's name rules, e.g. case-insensitive on
			// Windows. An unchanged name would change nothing, so the strategy is asked again.
			if (FilenameUtils.equalsOnSystem(fullname, newName)) {
				// name unchanged: ask the strategy again
				return handleFileExists(deliveryPlan, deliverable, deliverableFile);
			}

			// set new name
			deliverableFile.setName(newName);

			/*
			 * now check if the new name for deliverableFile already exists
			 * 
			 * means execute the startup of this method again
			 */
			if (deliverableFile.exists()) {
				// The new name may also be taken, so the whole decision runs again for it.
				return handleFileExists(deliveryPlan, deliverable, deliverableFile);
			}

		} else if (fileAction.getType() == 3) {
			/*
			 * set new name to target file
			 */
			Path filefolder = null;
			// The folder is derived from the absolute path by stripping the file name, e.g.
			// "/data/a.txt" with name "a.txt" gives "/data/". With an empty path or name the
			// target keeps its current name.
			if (StringUtils.isNotEmpty(path)) {
				if (path.endsWith(fullname)) {
					/*
					 * remove fullname from path
					 */
					path = StringUtil.removeSuffix(path, fullname);
				}
				filefolder = Paths.get(path);
			}
			if (filefolder != null && StringUtils.isNotEmpty(fullname)) {
				deliverableFile.setName(FileUtil.findUniqueFileNameInFolder(filefolder, fullname));
			}
		}

		return skip;
	}

	/**
	 * Sets if segment files shall be deleted from target device after merging. <code>true</code> is default.
	 * @param deleteSegmentFiles if segment files shall be deleted from target device after merge.
	 */
	@Override
	public void setDeleteSegmentFiles(boolean deleteSegmentFiles) {
		this.deleteSegmentFiles = deleteSegmentFiles;
	}

	private void publishMergePhaseFinished(IDeliveryBuildPlan deliveryPlan) {
		if (publisher == null) {
			return;
		}
		
		ClientEventMergePhaseFinished event = new ClientEventMergePhaseFinished(this.eventScope, deliveryPlan);
		publisher.publish(event);
	}

	private void publishMergePhaseStarted(IDeliveryBuildPlan deliveryPlan) {
		if (publisher == null) {
			return;
		}
		
		ClientEventMergePhaseStarted event = new ClientEventMergePhaseStarted(this.eventScope, deliveryPlan);
		publisher.publish(event);
	}

	private void publishMergeSegmentFinished(ISegmentBuildPlan segment, IDeliveryBuildPlan deliveryPlan) {
		if (publisher == null) {
			return;
		}
		
		ClientEventMergeSegmentFinished event = new ClientEventMergeSegmentFinished(this.eventScope, segment);
		event.setDeliveryTicketUuid(deliveryPlan.getDownloadTicketUuid());
		publisher.publish(event);
	}

	private void publishMergeSegmentStarted(ISegmentBuildPlan segment) {
		if (publisher == null) {
			// Only the event is skipped. Merging continues.
			log.info("Skip merge, no publisher defined");
			return;			
		}
		ClientEventMergeSegmentStarted event = new ClientEventMergeSegmentStarted(segment);
		publisher.publish(event);
	}
}
