package app.core.text.model;

/**
 * Query node.
 */
public class QueryNode {

    private Object roots;

    public Object getRoots() {
        return roots;
    }
}
