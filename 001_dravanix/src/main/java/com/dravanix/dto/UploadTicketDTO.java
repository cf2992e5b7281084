/*
 * Tracks an upload into a target folder: the file uuids, the planned, committed and authorized
 * byte counts, a pause flag, a state and the sender; equality uses only the uuid.
 */
package com.dravanix.dto;

import com.dravanix.model.IUser;
import com.dravanix.model.transfer.IUploadTicket;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@NoArgsConstructor
@EqualsAndHashCode(of = "uuid")
public class UploadTicketDTO implements IUploadTicket, Serializable {
	private static final long serialVersionUID = 1L;

	private String uuid;
	private int state;
	private int securityLevel;
	private boolean paused;
	private String targetFolderUuid;
	/**
	 * Starts as an empty list rather than null.
	 */
	private List<String> fileUuids = new ArrayList<>();
	private long plannedContentLength;
	private long bytesCommitted;
	private long authorizedContentLength;
	private IUser sender;
	/**
	 * Boxed, so it can be null when no date is set.
	 */
	private Long createdDate;
}
