package com.easemob.chat;

import java.io.Serializable;

/**
 * Stand-in for the IM SDK's contact: someone (or a group) a conversation is held with, by user
 * name; a group's user name is its id.
 */
public class EMContact implements Serializable {
	protected String username;

	public String getUsername() {
		return username;
	}
}
