// Stand-in for the SmartFox 2X client's ObjectMessageRequest: an object for the listed users.
package sfs2x.client.requests;

import java.util.Collection;

import com.smartfoxserver.v2.entities.data.SFSObject;

import sfs2x.client.entities.Room;
import sfs2x.client.entities.User;

public class ObjectMessageRequest extends BaseRequest {
    public final SFSObject obj;
    public final Collection<User> recipients;

    public ObjectMessageRequest(SFSObject obj, Room targetRoom, Collection<User> recipients) {
        this.obj = obj;
        this.recipients = recipients;
    }
}
