package app.core.layout.region;

import app.core.text.model.QueryNode;

/**
 * A group of copied text objects laid out as a grid: the query node of each object by row and
 * column.
 */
public class ElementGroup {

    private final QueryNode[][] queries;

    public ElementGroup(QueryNode[][] queries) {
        this.queries = queries == null ? new QueryNode[0][] : queries;
    }

    public QueryNode[][] getQueries() {
        return queries;
    }
}
