// Stand-in helper for the SmartFox 2X client's entities: the named variables that a room, a user or a buddy holds.
package sfs2x.client.entities;

import java.util.HashMap;
import java.util.Map;

import sfs2x.client.entities.variables.Variable;

abstract class Variables {
    private final Map<String, Variable> variables = new HashMap<String, Variable>();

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
