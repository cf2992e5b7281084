package com.dravanix.util;

import com.dravanix.content.IClientSegmentContentReference;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;

/**
 * The segment descriptor sent as name of each part of a multipart upload:
 * {@code <ticketUuid>;<fileUuid>;<index>;<plainLength>;<hash of the part bytes>}.
 */
@NoArgsConstructor(access = AccessLevel.PRIVATE)
public class MultipartUtil {

	private static final String SEPARATOR = ";";

	public static String generateDescriptorFromSegmentContentRef(IClientSegmentContentReference ref) {
		return String.join(SEPARATOR, ref.getUploadTicketUuid(), ref.getDeliverableUuid(), String.valueOf(ref.getIndex()),
				String.valueOf(ref.getLength()), ref.getTransferHash());
	}

	/** Reads a descriptor written by {@link #generateDescriptorFromSegmentContentRef}. */
	public static SegmentDescriptor parseDescriptor(String descriptor) {
		String[] parts = descriptor.split(SEPARATOR, -1);
		if (parts.length != 5) {
			throw new IllegalArgumentException("Not a segment descriptor: " + descriptor);
		}
		return new SegmentDescriptor(parts[0], parts[1], Integer.parseInt(parts[2]), Long.parseLong(parts[3]), parts[4]);
	}

	/** The parts of a descriptor; plainLength is the segment length before encryption. */
	public record SegmentDescriptor(String uploadTicketUuid, String fileUuid, int index, long plainLength, String hash) {
	}
}
