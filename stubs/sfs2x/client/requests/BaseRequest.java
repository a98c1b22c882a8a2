// Stand-in for the SmartFox 2X client's request base type: what SmartFox.send hands to the stand-in server.
package sfs2x.client.requests;

public abstract class BaseRequest {
}
