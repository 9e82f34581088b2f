package app.core.text.model;

/**
 * A node of a text query: the handles of the roots it was built from, each {start, end}.
 */
public class QueryNode {

    private int[][] roots;

    public QueryNode() {
    }

    public QueryNode(int[][] roots) {
        this.roots = roots;
    }

    public int[][] getRoots() {
        return roots;
    }

    public void setRoots(int[][] roots) {
        this.roots = roots;
    }
}
