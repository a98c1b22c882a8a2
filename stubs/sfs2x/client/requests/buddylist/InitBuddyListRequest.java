// Stand-in for the SmartFox 2X client's InitBuddyListRequest: loads the user's buddy list into the client.
package sfs2x.client.requests.buddylist;

import sfs2x.client.requests.BaseRequest;

public class InitBuddyListRequest extends BaseRequest {
}
