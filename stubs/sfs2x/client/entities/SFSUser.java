// Stand-in for the SmartFox 2X client's SFSUser: the User that the stand-in server creates at login.
package sfs2x.client.entities;

import java.util.HashMap;
import java.util.Map;

import sfs2x.client.entities.variables.Variable;

public class SFSUser implements User {
    private final int id;
    private final String name;
    private final Map<String, Variable> variables = new HashMap<String, Variable>();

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

    public Variable getVariable(String name) {
        return variables.get(name);
    }

    public void setVariable(Variable variable) {
        variables.put(variable.getName(), variable);
    }
}
