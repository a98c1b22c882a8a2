// Stand-in for the SmartFox 2X client's LoginRequest: name and password.
package sfs2x.client.requests;

import com.smartfoxserver.v2.entities.data.SFSObject;

public class LoginRequest extends BaseRequest {
    public final String userName;
    public final String password;

    public LoginRequest(String userName, String password, String zoneName, SFSObject params) {
        this.userName = userName;
        this.password = password;
    }
}
