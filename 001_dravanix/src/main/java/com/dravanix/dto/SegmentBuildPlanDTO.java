/*
 * Describes one segment of a file to rebuild: its index, length and hash, with equality by uuid
 * only.
 */
package com.dravanix.dto;

import com.dravanix.model.ISegmentBuildPlan;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
@AllArgsConstructor
@EqualsAndHashCode(of = "uuid")
public class SegmentBuildPlanDTO implements ISegmentBuildPlan, Serializable {
	private static final long serialVersionUID = 1L;

	private String uuid;
	private int index;
	private long length;
	private String hash;
}
