// Stand-in for the SmartFox 2X client's SFSUser: the User that the stand-in server creates at login.
package sfs2x.client.entities;

public class SFSUser extends Variables implements User {
    private final int id;
    private final String name;

    public SFSUser(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
