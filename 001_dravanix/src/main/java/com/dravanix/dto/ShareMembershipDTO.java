/*
 * Links a share member to a membership record that carries an owner flag, a state and the time
 * that state last changed.
 */
package com.dravanix.dto;

import com.dravanix.model.IShareMember;
import com.dravanix.model.IShareMembership;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@NoArgsConstructor
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
public class ShareMembershipDTO implements IShareMembership {
	private static final long serialVersionUID = 1L;

	/**
	 * Only the membership uuid decides equality, not the member or the state.
	 */
	@EqualsAndHashCode.Include
	private String uuid;
	private IShareMember shareMember;
	private boolean owner;
	private int state;
	private long stateChangedTimestamp;
}
