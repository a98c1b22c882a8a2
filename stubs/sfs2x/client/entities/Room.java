// Stand-in for the SmartFox 2X client's Room: a table with id, name, room variables and the users in it.
package sfs2x.client.entities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import sfs2x.client.entities.variables.Variable;

public class Room {
    private final int id;
    private final String name;
    private final Map<String, Variable> variables = new HashMap<String, Variable>();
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

    public Variable getVariable(String name) {
        return variables.get(name);
    }

    public boolean containsVariable(String name) {
        return variables.containsKey(name);
    }

    public void setVariable(Variable variable) {
        variables.put(variable.getName(), variable);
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
