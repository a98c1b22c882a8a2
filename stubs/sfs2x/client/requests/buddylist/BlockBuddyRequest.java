// Stand-in for the SmartFox 2X client's BlockBuddyRequest: blocks or unblocks a buddy.
package sfs2x.client.requests.buddylist;

import sfs2x.client.requests.BaseRequest;

public class BlockBuddyRequest extends BaseRequest {
    public final String buddyName;
    public final boolean blocked;

    public BlockBuddyRequest(String buddyName, boolean blocked) {
        this.buddyName = buddyName;
        this.blocked = blocked;
    }
}
