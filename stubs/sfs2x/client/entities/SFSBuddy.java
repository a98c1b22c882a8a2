// Stand-in for the SmartFox 2X client's SFSBuddy: the Buddy that the stand-in server keeps in buddy lists.
package sfs2x.client.entities;

import java.util.HashMap;
import java.util.Map;

import sfs2x.client.entities.variables.Variable;

public class SFSBuddy implements Buddy {
    private final String name;
    private boolean online;
    private boolean blocked;
    private final Map<String, Variable> variables = new HashMap<String, Variable>();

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

    public Variable getVariable(String name) {
        return variables.get(name);
    }

    public boolean containsVariable(String name) {
        return variables.containsKey(name);
    }

    public void setVariable(Variable variable) {
        variables.put(variable.getName(), variable);
    }
}
