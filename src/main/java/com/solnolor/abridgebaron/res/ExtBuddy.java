package com.solnolor.abridgebaron.res;

import sfs2x.client.entities.SFSBuddy;

// aids in Buddylist  management for chats
public class ExtBuddy extends SFSBuddy {

	/**
	 * Adds nothing to SFSBuddy; it only passes the id and name on.
	 */
	public ExtBuddy(int id, String name) {
		super(id, name);
	}

}
