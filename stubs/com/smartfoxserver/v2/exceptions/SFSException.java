// Stand-in for the SmartFox 2X exception that an event listener's dispatch may throw.
package com.smartfoxserver.v2.exceptions;

public class SFSException extends Exception {
}
