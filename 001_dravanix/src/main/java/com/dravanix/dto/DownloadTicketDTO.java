/*
 * Tracks one download ticket for a delivery, holding the planned and committed byte counts, the
 * total number of segments, the paths of empty folders, the recipient and a commit date; equality
 * uses only the uuid.
 */
package com.dravanix.dto;

import com.dravanix.model.IUser;
import com.dravanix.model.transfer.IDownloadTicket;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@NoArgsConstructor
@EqualsAndHashCode(of = "uuid")
public class DownloadTicketDTO implements IDownloadTicket, Serializable {
	private static final long serialVersionUID = 1L;

	private String uuid;
	private int securityLevel;
	private String deliveryUuid;
	private long plannedContentLength;
	private long bytesCommitted;
	private int totalSegments;
	/**
	 * Folders that hold no files are listed here by path; the list starts empty.
	 */
	private List<String> emptyFolderPaths = new ArrayList<>();
	private IUser recipient;
	private Date commitDate;
}
