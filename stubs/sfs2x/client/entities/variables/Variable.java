// Stand-in for the SmartFox 2X client's room, user and buddy variables: a named value read back by its type.
package sfs2x.client.entities.variables;

import com.smartfoxserver.v2.entities.data.SFSArray;

public class Variable {
    private final String name;
    private final Object value;

    public Variable(String name, Object value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public int getIntValue() {
        return (Integer) value;
    }

    public boolean getBoolValue() {
        return (Boolean) value;
    }

    public String getStringValue() {
        return (String) value;
    }

    public SFSArray getSFSArrayValue() {
        return (SFSArray) value;
    }
}
