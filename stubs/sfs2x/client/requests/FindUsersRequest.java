// Stand-in for the SmartFox 2X client's FindUsersRequest: users matching an expression, at most limit of them.
package sfs2x.client.requests;

import sfs2x.client.entities.match.MatchExpression;

public class FindUsersRequest extends BaseRequest {
    public final MatchExpression expression;
    public final int limit;

    public FindUsersRequest(MatchExpression expression, String target, int limit) {
        this.expression = expression;
        this.limit = limit;
    }
}
