// Stand-in for the SmartFox 2X client's invitation; the app only passes it on (as null).
package sfs2x.client.entities.invitation;

public class SFSInvitation {
}
