// Stand-in for the SmartFox 2X client's SFSBuddy: the Buddy that the stand-in server keeps in buddy lists.
package sfs2x.client.entities;

public class SFSBuddy extends Variables implements Buddy {
    private final String name;
    private boolean online;
    private boolean blocked;

    public SFSBuddy(int id, String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public boolean isBlocked() {
        return blocked;
    }

    public void setBlocked(boolean blocked) {
        this.blocked = blocked;
    }
}
