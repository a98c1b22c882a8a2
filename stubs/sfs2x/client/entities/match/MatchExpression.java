// Stand-in for the SmartFox 2X client's match expression: a user variable, a condition and a value.
package sfs2x.client.entities.match;

public class MatchExpression {
    public final String varName;
    public final StringMatch condition;
    public final Object value;

    public MatchExpression(String varName, StringMatch condition, Object value) {
        this.varName = varName;
        this.condition = condition;
        this.value = value;
    }
}
