// Stand-in for the SmartFox 2X client's buddy variable (the type code is not needed here).
package sfs2x.client.entities.variables;

public class SFSBuddyVariable extends Variable {
    public SFSBuddyVariable(String name, Object value, int type) {
        super(name, value);
    }
}
