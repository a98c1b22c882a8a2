// Stand-in for the SmartFox 2X client's Buddy: an entry of a buddy list, online or not, blocked or not.
package sfs2x.client.entities;

import sfs2x.client.entities.variables.Variable;

public interface Buddy {
    String getName();

    boolean isOnline();

    boolean isBlocked();

    Variable getVariable(String name);

    boolean containsVariable(String name);

    void setVariable(Variable variable);
}
