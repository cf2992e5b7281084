package com.dravanix.model;

/** The user side of a share membership; its uuid is the user's uuid. */
public interface IShareMember extends IRecipient {
}
