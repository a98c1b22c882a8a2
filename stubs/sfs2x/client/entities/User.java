// Stand-in for the SmartFox 2X client's User: a logged-in player with id, name and user variables.
package sfs2x.client.entities;

import sfs2x.client.entities.variables.Variable;

public interface User {
    int getId();

    String getName();

    Variable getVariable(String name);
}
