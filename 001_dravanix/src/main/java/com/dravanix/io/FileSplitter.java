package com.dravanix.io;

import com.dravanix.client.event.AbstractScopeAwareClientEventListener;
import com.dravanix.client.event.IClientEventPublisher;
import com.dravanix.client.event.IDefaultClientEvent;
import com.dravanix.client.event.impl.ClientEventSplitFileFinished;
import com.dravanix.client.event.impl.ClientEventSplitFileStarted;
import com.dravanix.client.event.impl.ClientEventSplitSegmentFinished;
import com.dravanix.client.event.impl.ClientEventUploadPaused;
import com.dravanix.client.event.impl.ClientEventUploadStarted;
import com.dravanix.crypto.aes.AesCbcPkcs5PaddingOutputStream;
import com.dravanix.exception.UploadPausedException;
import com.dravanix.exception.transfer.TransferException;
import com.dravanix.util.Assert;
import com.dravanix.util.SegmentUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.Key;

import lombok.AccessLevel;
import lombok.Setter;
import lombok.extern.log4j.Log4j2;

import org.apache.commons.io.file.PathUtils;
import org.apache.commons.io.output.CountingOutputStream;
import org.apache.commons.lang3.time.StopWatch;

/**
 * Base class that cuts a file into numbered segment files in tmpFolder and hands each one to
 * onSplit. Each segment is optionally AES-encrypted, and the split can resume after skipBytes.
 */
@Log4j2
public abstract class FileSplitter {

	public static final String SGMT_FILE_EXT = ".sgmt";
	public static final int DEFAULT_BLOCK_SIZE = 1024;
	public static final int MIN_NUMBER_OF_BLOCKS = 4;
	private static final int MAX_NUMBER_OF_BLOCKS = 8;

	private Path tmpFolder;

	@Setter(value = AccessLevel.PACKAGE)
	private volatile boolean paused = false;

	private long skipBytes;

	private IClientEventPublisher publisher;

	/**
	 * indicates whether <code>segment</code> file shall be deleted after {@link #onSplit(Path, int, String, long, String)} returned without throwing exception
	 */
	@Setter
	private boolean deleteSegmentFilesAfterOnSplit = true;
	
	public FileSplitter(int eventScope, IClientEventPublisher publisher, Path tmpFolder) {
		this(null, eventScope, publisher, tmpFolder, 0);
	}

	public FileSplitter(String uploadTicketUuid, int eventScope, IClientEventPublisher publisher, Path tmpFolder, long skipBytes) {
		Assert.notNull(tmpFolder, "Target folder may not be null!");
		Assert.notNegative(skipBytes, "Skip bytes may not be negative!");
		// skipBytes must be a whole number of 1024-byte blocks, e.g. 8192 but not 1000. Resumed
		// segments then start on the block grid.
		Assert.isTrue(skipBytes % FileSplitter.DEFAULT_BLOCK_SIZE == 0, "Skip bytes must be a multiple of the default block size of "+FileSplitter.DEFAULT_BLOCK_SIZE+" bytes (was: "+skipBytes+")!");
		
		this.publisher = publisher;
		this.tmpFolder = tmpFolder;
		this.skipBytes = skipBytes;

		// A failure to create the folder is only logged. Writing the first segment will then fail
		// instead.
		if (Files.notExists(this.tmpFolder)) {
			try {
				Files.createDirectories(this.tmpFolder);
				log.info("Created file splitter temp folder in path '{}'", tmpFolder);
			} catch (IOException exc) {
				log.error("Error during creation of file splitter temp folder at '{}'", tmpFolder, exc);
			}
			
		}

		/* Register listeners */
		if (this.publisher != null) {
			publisher.registerListener(new AbstractScopeAwareClientEventListener(eventScope) {
				@SuppressWarnings("unchecked")
				@Override
				public Class<? extends IDefaultClientEvent>[] getEventTypes() {
					return new Class[] { ClientEventUploadPaused.class };
				}

				@Override
				public void onEventFired(IDefaultClientEvent e) {
					ClientEventUploadPaused evt = (ClientEventUploadPaused) e;
					String ticketUuid = evt.getUploadTicketUuid();
					
					/* If pause was meant for another FileSplitter, return */
					if (uploadTicketUuid != null) {
						if (ticketUuid != null && !ticketUuid.equals(uploadTicketUuid)) {
							return;
						}
					}
					
					FileSplitter.this.paused = true;
				}
			});

			publisher.registerListener(new AbstractScopeAwareClientEventListener(eventScope) {
				@SuppressWarnings("unchecked")
				@Override
				public Class<? extends IDefaultClientEvent>[] getEventTypes() {
					return new Class[] { ClientEventUploadStarted.class };
				}

				@Override
				public void onEventFired(IDefaultClientEvent e) {
					// Any upload-start event in the scope clears the pause, whatever its ticket.
					FileSplitter.this.paused = false;
				}
			});
		}
	}

	/**
	 * Called when a segment file was successfully split.
	 * @param segment resource of the created segment
	 * @param segmentIndex index of the segment
	 * @param contentHash MD5 of the segment's plaintext
	 * @param segmentLength length of segment
	 * @param transferHash MD5 of the bytes in the segment file (the ciphertext when encrypting), which
	 *            the upload sends to the server as the segment's hash; equals <code>contentHash</code> when not encrypting
	 */
	public abstract void onSplit(Path segment, int segmentIndex, String contentHash, long segmentLength, String transferHash) throws IOException, TransferException;

	/**
	 * Split a file into smaller segments using the provided amount of total blocks (= minimum segment size) and AES key (maybe).
	 *
	 * @param numberOfBlocks
	 *            Number of blocks in which the file data shall be split into (approx.)
	 * @param input
	 *            resource to split
	 * @param aesKey
	 *            maybe the AES key
	 * @return true if operation successful or the input file has a zero length. False will be returned if no segments were created.
	 * @throws IOException if an I/O error occurred during the process
	 * @throws TransferException if something goes wrong with onSplit() method
	 */
	public boolean splitByFile(int numberOfBlocks, Path input, Key aesKey) throws IOException, TransferException {
		Assert.notNull(input, "File may not be null!");
		ensureValidNumberOfBlocks(numberOfBlocks);
		
		/* Fire started event */
		publishSplitFileStarted(input, aesKey);
		
		/* Check if file is empty */
		long length = Files.size(input);
		// An empty file creates no segment and never calls onSplit, yet counts as success. Both
		// events are still published.
		if (length == 0) {
			publishSplitFileFinished(input);
			return true;
		}
		
		/* Try to read file and create segments */
		int segmentsCreated = 0;
		try (InputStream in = Files.newInputStream(input)) {
			segmentsCreated = splitFileIntoSegments(length, numberOfBlocks, in, aesKey, input);
		}
		
		/* Fire finished event*/
		publishSplitFileFinished(input);
		
		/* False if no segments are created */
		return segmentsCreated > 0;
	}

	/**
	 * Splits the input file into segments and returns the amount of segments created.
	 * @param length length of file to split
	 * @param numberOfBlocks number of blocks
	 * @param input the input stream to read from
	 * @param aesKey the AES key
	 * @param file the input file to split
	 * @return the number of segments created
	 */
	private int splitFileIntoSegments(long length, int numberOfBlocks, InputStream input, Key aesKey, Path file) throws TransferException, IOException {
		/* Initialize other vars */
		long processedBytes = 0;
		int segments = 0;
		
		/* Skip bytes if skipBytes is configured */
		if (skipBytes != 0) {
			// The segment index continues after the segments the skipped bytes cover, so resumed
			// segments keep their indexes and file names. This count is included in the returned
			// total.
			segments = SegmentUtil.calculateNumberOfSegments(skipBytes, numberOfBlocks);
			long skipped = input.skip(skipBytes);

			if (skipped != skipBytes) {
				log.warn("Bytes skipped in InputStream ({}) were not equal to skipBytes argument ({})!", skipped, skipBytes);
			}

			// The bytes actually skipped are counted, not the requested amount, so a short skip is
			// still accounted for.
			processedBytes += skipped;
		}

		/* run all splits*/
		while (processedBytes < length) {
			/* create new segment file and get OutputStream */
			Path currentSegment = createSegmentFile(segments);
			// Segment names depend only on the index, and newOutputStream truncates, so an
			// existing segment file with the same index is overwritten.
			try (OutputStream out = Files.newOutputStream(currentSegment)){

				long wroteBytes = readFromAndSplitFile(numberOfBlocks, input, out, aesKey, file, currentSegment, segments);
				processedBytes += wroteBytes;
				segments++;
			}
			
			/* Check if split was paused */
			if (paused) {
				/* If so: throw exception to abort process */
				String exMsg = "Upload was paused";
				if (file != null) {
					exMsg = "Upload for '" + file.getFileName() + "' was paused.";
				}
				throw new UploadPausedException(exMsg);
			}
		}
		
		/* Return number of segments created */
		return segments;
	}

	/*
	 * The TransferException is propagated from onSplit(), so splitting stops at the first failing segment.
	 */
	private long readFromAndSplitFile(int numberOfBlocks, InputStream input, OutputStream target, Key aesKey, Path file, Path segmentPath, int segmentIndex)
			throws IOException, TransferException {
		long wroteBytes = 0;
		int bufferLength = getBufferLength(numberOfBlocks);
		// With the checks on numberOfBlocks, the buffer length always divides the segment size.
		// For example, 12 blocks give 12288 bytes / 4096 = 3 buffers.
		BigInteger segmentSize = BigInteger.valueOf(DEFAULT_BLOCK_SIZE).multiply(BigInteger.valueOf(numberOfBlocks));
		BigInteger maxBuffers = segmentSize.divide(BigInteger.valueOf(bufferLength));

		log.debug("Calculated buffer length: {} and maxBuffers {} for splitting", bufferLength, maxBuffers);

		StopWatch stopWatch = StopWatch.createStarted();
		String contentHash, transferHash;
		long segmentLength;

		/*
		 * Get OutputStream; check if encryption is used and get FingerprintOutputStream (the hash will be needed for every
		 * time but in a special case it needs to be the very bottom stream in order to represent the real hash)
		 */
		if (aesKey != null) {
			// Writes flow cos → plaintextHashOutStream → aes → ciphertextHashOutStream → target. So
			// plaintextHashOutStream digests the plaintext, and ciphertextHashOutStream digests the
			// ciphertext that reaches the file.
			try (FingerprintOutputStream ciphertextHashOutStream = new FingerprintOutputStream(target, "MD5");
					OutputStream aes = AesCbcPkcs5PaddingOutputStream.buildEncrypting(ciphertextHashOutStream, aesKey);
					FingerprintOutputStream plaintextHashOutStream = new FingerprintOutputStream(aes, "MD5")) {
				/* Save plaintext MD5 and actual length of stream data ( /= segment.length() ) */
				CountingOutputStream cos = new CountingOutputStream(plaintextHashOutStream);
				wroteBytes = writeBuffersToSegment(bufferLength, maxBuffers, input, cos);
				// Closing the chain before reading the digests lets the cipher emit its final
				// padded block into ciphertextHashOutStream and the target. Reading them earlier would miss
				// that block.
				cos.close();
				
				transferHash = ciphertextHashOutStream.getHashString();
				contentHash = plaintextHashOutStream.getHashString();
				// cos sits above the cipher, so this counts plaintext bytes.
				segmentLength = cos.getByteCount();
			}
		} else {
			/*
			 * In other cases (no encryption) the md5 hash can be written unencrypted and the byte count is the length of the
			 * segment
			 */
			try (FingerprintOutputStream hashOutStream = new FingerprintOutputStream(target, "MD5")) {
				CountingOutputStream cos = new CountingOutputStream(hashOutStream);
				wroteBytes = writeBuffersToSegment(bufferLength, maxBuffers, input, cos);
				cos.close();
				
				transferHash = hashOutStream.getHashString();
				contentHash = transferHash;
				segmentLength = cos.getByteCount();
			}
		}
		
		stopWatch.stop();
		log.info("Written {} bytes to segment finished within {} ms", wroteBytes, stopWatch.getTime());

		/* Call processing */
		doOnSplit(file, segmentPath, segmentIndex, contentHash, segmentLength, transferHash);
		
		/* Return wrote bytes of segment */
		return wroteBytes;
	}

	private long writeBuffersToSegment(int bufferLength, BigInteger maxBuffers, InputStream in, CountingOutputStream out) throws IOException {
		BigInteger count = BigInteger.ZERO;
		byte[] buffer = new byte[bufferLength];
		int bytesRead;
		long wroteBytes = 0;
		// The loop stops after maxBuffers reads or at end of input. A read may fill the buffer
		// only partly, so a segment holds at most numberOfBlocks × 1024 bytes.
		while (count.compareTo(maxBuffers) != 0 && -1 != (bytesRead = in.read(buffer))) {
			wroteBytes += bytesRead;
			out.write(buffer, 0, bytesRead);
			
			count = count.add(BigInteger.ONE);
		}
		
		return wroteBytes;
	}
	
	/**
	 * Calls onSplit method and performs all necessary events calls.
	 * Only things like event calls, optional deletion of segment files or doing other tasks only allowed after onSplit call must be done herein.
	 * @param file the file to split
	 * @param segmentPath the segment path
	 * @param segmentIndex the segment index
	 * @param contentHash MD5 of the segment's plaintext
	 * @param segmentLength the number of bytes in segment
	 * @param transferHash MD5 of the bytes in the segment file (the ciphertext when encrypting), sent to the server as the segment's hash
	 * @throws IOException
	 * @throws TransferException
	 */
	public void doOnSplit(Path file, Path segmentPath, int segmentIndex, String contentHash, long segmentLength, String transferHash) throws IOException,
			TransferException {
		/* Call onSplit() */
		onSplit(segmentPath, segmentIndex, contentHash, segmentLength, transferHash);
		/* Inform client that segment is split but not transmitted yet */
		publishSplitSegmentFinished(file, segmentPath, segmentIndex, contentHash, transferHash);
		
		if (deleteSegmentFilesAfterOnSplit) {
			PathUtils.deleteFile(segmentPath);
		}
	}

	private void ensureValidNumberOfBlocks(int numberOfBlocks) {
		String minBlock = String.format("The number of blocks must be %d or greater!", MIN_NUMBER_OF_BLOCKS);
		String sizeDivisible = String.format("Wrong block size: Block size must always be divisible by %d, but is %d!", MIN_NUMBER_OF_BLOCKS,
				numberOfBlocks);

		Assert.isTrue(numberOfBlocks >= MIN_NUMBER_OF_BLOCKS, minBlock);
		// Accepted values are 4, 8, 12 and so on. This keeps getBufferLength's result a divisor of
		// the segment size.
		Assert.isTrue(numberOfBlocks % MIN_NUMBER_OF_BLOCKS == 0, sizeDivisible);
	}

	private void publishSplitFileFinished(Path input) {
		if (publisher == null) {
			return;
		}
		
		File file = input == null ? null : input.toFile();
		ClientEventSplitFileFinished event = new ClientEventSplitFileFinished(file);
		publisher.publish(event);
	}
	
	private Path createSegmentFile(int index) {
		/* Create new segment file (we use numbers as file names here to ensure order and avoid collisions) */
		String fileName = index + SGMT_FILE_EXT;
		return tmpFolder.resolve(fileName);
	}

	private int getBufferLength(int numberOfBlocks) {
		/* Determine number of blocks as buffer length for high performance reason */
		int blockLength;
		// For example, 16 blocks give an 8192-byte buffer, 12 blocks give 4096 because 12 is not a
		// multiple of 8, and 4 or 8 blocks use the block count itself.
		if (numberOfBlocks > MAX_NUMBER_OF_BLOCKS) {
			if (numberOfBlocks % MAX_NUMBER_OF_BLOCKS == 0) {
				blockLength = MAX_NUMBER_OF_BLOCKS;
			} else {
				blockLength = MIN_NUMBER_OF_BLOCKS;
			}
		} else {
			blockLength = numberOfBlocks;
		}
		return blockLength * DEFAULT_BLOCK_SIZE;
	}

	private void publishSplitFileStarted(Path input, Key aesKey) {
		if (publisher == null) {
			return;
		}
		
		File file = input == null ? null : input.toFile();
		ClientEventSplitFileStarted event = new ClientEventSplitFileStarted(file, aesKey);
		publisher.publish(event);
	}

	private void publishSplitSegmentFinished(Path input, Path segment, int segmentIndex, String contentHash, String transferHash) {
		if (publisher == null) {
			return;
		}
		
		ClientEventSplitSegmentFinished event = new ClientEventSplitSegmentFinished(input, segment, segmentIndex, contentHash, transferHash);
		publisher.publish(event);
	}
}
