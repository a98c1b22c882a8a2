// Stand-in for the SmartFox 2X client's match expression: a user variable and the value it must contain.
package sfs2x.client.entities.match;

public class MatchExpression {
    public final String varName;
    public final Object value;

    public MatchExpression(String varName, StringMatch condition, Object value) {
        this.varName = varName;
        this.value = value;
    }
}
