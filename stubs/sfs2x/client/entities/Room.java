// Stand-in for the SmartFox 2X client's Room: a table with id, name, room variables and the users in it.
package sfs2x.client.entities;

import java.util.ArrayList;
import java.util.List;

public class Room extends Variables {
    private final int id;
    private final String name;
    private final List<User> users = new ArrayList<User>();

    public Room(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /** The users in the room (every one is a player); the stand-in server adds and removes them here. */
    public List<User> getPlayerList() {
        return users;
    }

    public int getUserCount() {
        return users.size();
    }

    public User getUserByName(String name) {
        for (User user : users) {
            if (user.getName().equals(name)) {
                return user;
            }
        }
        return null;
    }
}
