// Stand-in for the SmartFox 2X client's BuddyMessageRequest: a message with its data for one buddy.
package sfs2x.client.requests.buddylist;

import com.smartfoxserver.v2.entities.data.SFSObject;

import sfs2x.client.entities.Buddy;
import sfs2x.client.requests.BaseRequest;

public class BuddyMessageRequest extends BaseRequest {
    public final String message;
    public final Buddy targetBuddy;
    public final SFSObject params;

    public BuddyMessageRequest(String message, Buddy targetBuddy, SFSObject params) {
        this.message = message;
        this.targetBuddy = targetBuddy;
        this.params = params;
    }
}
