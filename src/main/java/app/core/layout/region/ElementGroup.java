package app.core.layout.region;

import app.core.text.model.QueryNode;

/**
 * Element group.
 */
public class ElementGroup {

    private QueryNode[][] queries;

    public QueryNode[][] getQueries() {
        return queries;
    }
}
