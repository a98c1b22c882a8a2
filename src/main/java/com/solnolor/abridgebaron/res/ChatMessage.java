package com.solnolor.abridgebaron.res;

// A chat message and its sender
public class ChatMessage {  
	public String senderName = "";
	public String message = "";

	/**
	 * Stores the arguments as given, so null replaces the empty defaults.
	 */
	public ChatMessage(String s, String m) {
		senderName = s;
		message = m;
	}

}
