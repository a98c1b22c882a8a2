// Stand-in for the SmartFox 2X client's RemoveBuddyRequest: takes a name off the user's buddy list.
package sfs2x.client.requests.buddylist;

import sfs2x.client.requests.BaseRequest;

public class RemoveBuddyRequest extends BaseRequest {
    public final String buddyName;

    public RemoveBuddyRequest(String buddyName) {
        this.buddyName = buddyName;
    }
}
