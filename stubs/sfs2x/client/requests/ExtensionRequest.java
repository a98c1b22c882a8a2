// Stand-in for the SmartFox 2X client's ExtensionRequest: a server command ("createtable", ...) and its parameters.
package sfs2x.client.requests;

import com.smartfoxserver.v2.entities.data.SFSObject;

public class ExtensionRequest extends BaseRequest {
    public final String extCmd;
    public final SFSObject params;

    public ExtensionRequest(String extCmd, SFSObject params) {
        this.extCmd = extCmd;
        this.params = params;
    }
}
