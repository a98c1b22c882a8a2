// Stand-in for the SmartFox 2X client's PublicMessageRequest: a chat line for everyone in a room.
package sfs2x.client.requests;

import com.smartfoxserver.v2.entities.data.SFSObject;

import sfs2x.client.entities.Room;

public class PublicMessageRequest extends BaseRequest {
    public final String message;
    public final Room targetRoom;

    public PublicMessageRequest(String message, SFSObject params, Room targetRoom) {
        this.message = message;
        this.targetRoom = targetRoom;
    }
}
