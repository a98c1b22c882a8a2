/*
 * Holds the session ID that XStream reads from an XML element named "response".
 */
package com.solnolor.abridgebaron.communicator;

import com.thoughtworks.xstream.annotations.XStreamAlias;

@XStreamAlias("response")
public class HttpSession {

	public String sessionID = null;
	
}
